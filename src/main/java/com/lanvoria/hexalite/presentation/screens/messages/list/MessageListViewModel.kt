package com.lanvoria.hexalite.presentation.screens.messages.list

import androidx.lifecycle.MutableLiveData
import app.data.ServiceLocator
import app.welmerel.response.MessageResponse
import app.domain.repository.MessageRepository
import app.message.list.ListItem
import app.message.list.MessageItem
import app.message.list.MessageMapper
import app.livedata.util.DateUtils
import com.lanvoria.hexalite.presentation.commons.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/**
 * A view model for making messages request and getting response.
 */
class MessageListViewModel(
    private val repository: MessageRepository = ServiceLocator.messageRepository
) : BaseViewModel() {

    /**
     * Holds the unread count, the rows and the load state. A null state means the last load
     * succeeded. It starts with a count of 0 and an empty list.
     */
    val messageListItemLiveData by lazy {
        MutableLiveData<Triple<Int, List<ListItem>, LoadState?>>(
            Triple(0, mutableListOf(), null)
        )
    }
    /**
     * Holds both the load and the mark-read subscriptions. Clearing it in onCleared stops their
     * results from arriving after the model is gone.
     */
    private val compositeDisposable = CompositeDisposable()


    fun loadMessages(authKey: String, silent: Boolean) {
        val disposable: Disposable = repository.fetchMessages(authKey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { if (!silent) showLoading() }
            .doOnSuccess { if (!silent) hideLoading() }
            .doOnError { if (!silent) hideLoading() }
            .subscribe(
                { handleResponse(it) },
                { handleError(it) }
            )

        compositeDisposable.add(disposable)
    }

    private fun handleResponse(response: MessageResponse) {
        val unread = response.totalUnread
        val rows = MessageMapper.toListItems(response)

        // A successful load replaces the whole triple, which also clears any earlier error state.
        messageListItemLiveData.value = Triple(unread, rows, null)
    }

    /**
     * Called when loading messages has errors
     * @param e  the thrown error, checked for an HTTP not found response
     */
    private fun handleError(e: Throwable) {
        if (e is HttpException) {
            val error = DateUtils.parseErrorResponse(e)
            // Only HTTP 422 with exactly this error code becomes NotFound. Every other HTTP error
            // and every non-HTTP failure becomes Failure.
            if (e.code() == 422 && error?.code == "exception.constants.driver.document.Not.Found.message") {
                // copy keeps the count and rows from the last success and changes only the state.
                messageListItemLiveData.value =
                    messageListItemLiveData.value?.copy(third = LoadState.NotFound)
            } else {
                messageListItemLiveData.value =
                    messageListItemLiveData.value?.copy(third = LoadState.Failure)
            }
        } else {
            messageListItemLiveData.value =
                messageListItemLiveData.value?.copy(third = LoadState.Failure)
        }
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    private fun publishMessages(rows: List<ListItem>) {
        val newRows = rows.map { row ->
            if (row is MessageItem) {
                row.copy(isRead = true)
            } else row
        }

        // The rows are published locally with isRead set and the unread count at 0. Nothing is
        // reloaded from the server.
        messageListItemLiveData.value = Triple(0, newRows, null)
    }

    private fun collectMessageIds(rows: List<ListItem>): List<Int> {
        return rows.filterIsInstance<MessageItem>().map { messageItem -> messageItem.id }
    }

    /**
     * Marks all listed messages as read and publishes them with no unread count
     */
    fun readAllMessages(
        authKey: String
    ) {
        // Uses the rows last published. If there are none, an empty id list is sent.
        val messages = messageListItemLiveData.value?.second ?: mutableListOf()
        val messageIds = collectMessageIds(messages)

        val disposable: Disposable = repository.markDocumentsRead(authKey, messageIds)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading() }
            .doFinally { hideLoading() }
            .doOnError { hideLoading() }
            .subscribe(
                {
                    publishMessages(messages)
                },
                { handleError(it) }
            )

        compositeDisposable.add(disposable)
    }
}
