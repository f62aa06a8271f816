/*
 * Fetches the alert summary for an auth key from ApiEndpoint, which defaults to the ServiceLocator
 * endpoint, and returns its Single unchanged.
 */
package app.data.source

import app.data.ServiceLocator
import app.data.api.ApiEndpoint
import app.welmerel.response.AlertSummaryResponse
import io.reactivex.Single

class StatusDataSource(
    private val api: ApiEndpoint = ServiceLocator.apiEndpoint
) {
    fun fetchCaseStatus(authKey: String): Single<AlertSummaryResponse> {
        return api.getAlerts(authKey)
    }
}
