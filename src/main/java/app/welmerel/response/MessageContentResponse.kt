/*
 * Groups documents under one type; its private totals feed only equals, hashCode and toString.
 */
package app.welmerel.response

data class MessageContentResponse(
    val documentType: String?,
    val documents: List<MessageDocumentResponse>,
    private val totalDocument: Int,
    private val totalRead: Int,
    private val totalUnread: Int
)
