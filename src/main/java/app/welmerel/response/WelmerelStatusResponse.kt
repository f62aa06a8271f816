/*
 * Pairs a private caseId with an InspectionStatus that may be null.
 */
package app.welmerel.response

data class WelmerelStatusResponse(
    private val caseId: Int,
    val status: InspectionStatus?
)
