package app.data.source

import app.data.ServiceLocator
import app.data.api.ApiEndpoint
import app.welmerel.response.AlertSummaryResponse
import d.a.u

/**
 * The default endpoint comes from ServiceLocator when none is passed.
 */
class StatusDataSource(
    private val api: ApiEndpoint = ServiceLocator.getApiEndpoint()
) {
    /**
     * Case status is read from the alerts endpoint.
     */
    fun fetchCaseStatus(authKey: String): u<AlertSummaryResponse> {
        return api.getAlerts(authKey)
    }
}
