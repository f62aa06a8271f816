package app.domain.repository

import app.data.source.StatusDataSource
import app.welmerel.response.AlertSummaryResponse
import d.a.u

/**
 * The default builds its own data source; pass one in to replace it.
 */
class StatusRepository(
    private val dataSource: StatusDataSource = StatusDataSource()
) {
    fun fetchCaseStatus(authKey: String): u<AlertSummaryResponse> {
        return dataSource.fetchCaseStatus(authKey)
    }
}
