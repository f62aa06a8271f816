/*
 * Exposes message operations to the domain layer by delegating to RemoteDataSource, which must be
 * supplied because there is no default.
 */
package app.domain.repository

import app.data.source.RemoteDataSource
import app.welmerel.request.ReadAllMessageRequest
import app.welmerel.response.MessageResponse
import io.reactivex.Completable
import io.reactivex.Single

class MessageRepository(
    private val remoteDataSource: RemoteDataSource
) {
    fun fetchMessages(authKey: String): Single<MessageResponse> {
        return remoteDataSource.fetchMessageList(authKey)
    }

    fun markDocumentsRead(authKey: String, documentIds: List<Int>): Completable {
        // Wraps the id list in a ReadAllMessageRequest, and an empty list is sent as given.
        return remoteDataSource.markDocumentsRead(authKey, ReadAllMessageRequest(documentIds))
    }

    fun markMessageRead(authKey: String, messageId: Int): Completable {
        return remoteDataSource.markMessageRead(authKey, messageId)
    }
}
