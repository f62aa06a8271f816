package app.message.list

import app.welmerel.response.MessageResponse

/**
 * Turns the server's message response into list rows.
 */
object MessageMapper {

    const val TYPE_GENERAL = 0
    const val TYPE_FINANCIAL = 1
    const val TYPE_WALLET = 2
    const val TYPE_UNKNOWN = -1

    /**
     * Every document of every category, newest first by publishTime.
     */
    fun toListItems(response: MessageResponse): List<ListItem> {
        return response.contents
            .flatMap { content ->
                val type = toTypeCode(content.documentType)
                content.documents.map { document -> Pair(type, document) }
            }
            .sortedByDescending { it.second.publishTime ?: "" }
            .map { (type, document) ->
                MessageItem(
                    id = document.id,
                    type = type,
                    title = document.documentName ?: "",
                    body = document.messageBody ?: "",
                    isImportantFile = document.importantFile,
                    url = document.documentUrl ?: "",
                    isRead = document.userRead
                )
            }
    }

    /**
     * Category code of a document type name (GENERAL, FINANCIAL, WALLET; any case). Any other
     * name, or none, gives TYPE_UNKNOWN.
     */
    fun toTypeCode(documentType: String?): Int {
        return when (documentType?.uppercase()) {
            "GENERAL" -> TYPE_GENERAL
            "FINANCIAL" -> TYPE_FINANCIAL
            "WALLET" -> TYPE_WALLET
            else -> TYPE_UNKNOWN
        }
    }
}
