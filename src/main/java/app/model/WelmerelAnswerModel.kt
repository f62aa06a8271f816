/*
 * Mutable holder of one case's answers: three single-choice answers start as NONE, four
 * multi-choice lists start empty, the comment starts as an empty string and caseId starts at zero.
 */
package app.model

import app.data.model.AnswerOption

data class WelmerelAnswerModel (
    var caseId: Int = 0,
    var windowsClosed: AnswerOption = AnswerOption.NONE,
    var vehicleHasKey: AnswerOption = AnswerOption.NONE,
    var vehicleWading: AnswerOption = AnswerOption.NONE,
    var engineCompartments: List<AnswerOption> = mutableListOf(),
    var chassisConditions: List<AnswerOption> = mutableListOf(),
    var vehicleEquipmentWheels: List<AnswerOption> = mutableListOf(),
    var vehicleEnvironments: List<AnswerOption> = mutableListOf(),
    var comment: String = ""
)
