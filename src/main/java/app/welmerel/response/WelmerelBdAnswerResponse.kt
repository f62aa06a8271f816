/*
 * Matches the BD answer request field for field, but every field has a default and the lists are
 * nullable rather than required.
 */
package app.welmerel.response

data class WelmerelBdAnswerResponse(
    var caseId: Int = 0,
    var windowsClosed: String? = null,
    var vehicleHasKey: String? = null,
    var vehicleWading: String? = null,
    var engineCompartments: List<String>? = null,
    var chassisConditions: List<String>? = null,
    var vehicleEquipmentWheels: List<String>? = null,
    var vehicleEnvironments: List<String>? = null,
    var comment: String? = null,
)
