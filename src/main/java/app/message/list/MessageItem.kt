package app.message.list

/**
 * One message of the message centre.
 * @param type  category code from MessageMapper.toTypeCode (0 general, 1 financial, 2 wallet)
 */
data class MessageItem(
    val id: Int,
    val type: Int,
    val title: String,
    val body: String,
    val isImportantFile: Boolean,
    val url: String,
    val isRead: Boolean
) : ListItem {
    override val itemType: Int
        get() = ListItem.TYPE_MESSAGE
}
