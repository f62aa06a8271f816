/*
 * Passes message requests straight to the ApiEndpoint, which defaults to the one ServiceLocator
 * holds when the source is constructed. Each method returns the endpoint's Single or Completable
 * unchanged, with no scheduling, retry or error mapping.
 */
package app.data.source

import app.data.ServiceLocator
import app.data.api.ApiEndpoint
import app.welmerel.request.ReadAllMessageRequest
import app.welmerel.response.MessageResponse
import io.reactivex.Completable
import io.reactivex.Single

class RemoteDataSource(
    private val api: ApiEndpoint = ServiceLocator.apiEndpoint
) {
    fun fetchMessageList(authKey: String): Single<MessageResponse> {
        return api.getDocuments(authKey)
    }

    fun markDocumentsRead(authKey: String, request: ReadAllMessageRequest): Completable {
        return api.readAllDocuments(authKey, request)
    }

    fun markMessageRead(authKey: String, messageId: Int): Completable {
        return api.markDocumentRead(authKey, messageId)
    }
}
