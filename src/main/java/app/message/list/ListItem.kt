package app.message.list

/**
 * A row of the message centre list. itemType tells the adapter which row it is.
 */
interface ListItem {
    val itemType: Int

    companion object {
        /**
         * A message row.
         */
        const val TYPE_MESSAGE = 1
    }
}
