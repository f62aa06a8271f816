/*
 * Four named inspection states, separating the BD and RD completion stages.
 */
package app.welmerel.response

enum class InspectionStatus {
    NOT_STARTED,
    BD_INSPECTION_SUBMITTED,
    BD_COMPLETED,
    RD_COMPLETED
}
