package app.data.source

import app.data.ServiceLocator
import app.data.api.ApiEndpoint
import app.welmerel.request.ReadAllMessageRequest
import app.welmerel.response.MessageResponse
import d.a.u

/**
 * The default endpoint comes from ServiceLocator when none is passed.
 */
class RemoteDataSource(
    private val api: ApiEndpoint = ServiceLocator.getApiEndpoint()
) {
    fun fetchMessageList(authKey: String): u<MessageResponse> {
        return api.getDocuments(authKey)
    }

    fun markDocumentsRead(authKey: String, request: ReadAllMessageRequest): d.a.b_2 {
        return api.readAllDocuments(authKey, request)
    }

    /**
     * messageId is sent as a document id to markDocumentRead.
     */
    fun markMessageRead(authKey: String, messageId: Int): d.a.b_2 {
        return api.markDocumentRead(authKey, messageId)
    }
}
