/*
 * Request body carrying document ids; the list defaults to empty.
 */
package app.welmerel.request

data class ReadAllMessageRequest(
    val documentIds: List<Int> = arrayListOf()
)
