/*
 * Request body holding the BD inspection answers for one case.
 */
package app.welmerel.request

/**
 * Every list is non-null with no default, so callers must pass each one, even if empty.
 */
data class WelmerelBdAnswerRequest(
    var caseId: Int,
    var windowsClosed: String?,
    var vehicleHasKey: String?,
    var vehicleWading: String?,
    var engineCompartments: List<String>,
    var chassisConditions: List<String>,
    var vehicleEquipmentWheels: List<String>,
    var vehicleEnvironments: List<String>,
    var comment: String?,
)
