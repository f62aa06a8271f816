/*
 * Marks a message as read through MessageRepository off the main thread, with loading state shown
 * for the duration of the call. Each subscription goes into one CompositeDisposable, which
 * onCleared clears. The repository defaults to ServiceLocator.messageRepository and can be
 * replaced through the constructor.
 */
package com.lanvoria.hexalite.presentation.screens.messages.detail

import app.data.ServiceLocator
import app.domain.repository.MessageRepository
import com.lanvoria.hexalite.presentation.commons.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MessageDetailViewModel(
    private val repository: MessageRepository = ServiceLocator.messageRepository
) : BaseViewModel() {

    private val compositeDisposable = CompositeDisposable()

    /**
     * The work runs on the io scheduler and delivers on the main thread. doFinally hides the
     * loading state on success, on error and on dispose. The result and any error are both
     * ignored.
     */
    fun fetchMessage(authKey: String, documentId: Int) {
        compositeDisposable.add(
            repository.markMessageRead(authKey, documentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showLoading() }
                .doFinally { hideLoading() }
                .doOnError { hideLoading() }
                .subscribe({
                    // do nothing
                }, {
                    // do nothing
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes any pending call, which triggers doFinally, and leaves the container
        // usable.
        compositeDisposable.clear()
    }
}
