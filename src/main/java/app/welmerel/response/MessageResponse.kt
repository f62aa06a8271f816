/*
 * The defaults give an empty response: no contents and zero totals.
 */
package app.welmerel.response

data class MessageResponse(
    val contents: List<MessageContentResponse> = mutableListOf(),
    private val totalDocument: Int = 0,
    private val totalRead: Int = 0,
    val totalUnread: Int = 0
)
