/*
 * Error body fields, each defaulting to empty text or zero.
 */
package app.welmerel.response

data class ErrorBodyResponse(
    var timestamp: String = "",
    var status: Int = 0,
    var error: String = "",
    var exception: String = "",
    var message: String = "",
    var path: String = "",
    var code: String = ""
)
