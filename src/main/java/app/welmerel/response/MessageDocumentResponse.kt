/*
 * Holds one message document; only the id and the two flags are non-null.
 */
package app.welmerel.response

data class MessageDocumentResponse(
    val id: Int,
    val documentName: String?,
    val messageBody: String?,
    val publishTime: String?,
    val documentUrl: String?,
    val dashboardDocumentType: String?,
    val importantFile: Boolean,
    val userRead: Boolean
)
