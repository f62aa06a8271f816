/*
 * Delegates case status fetching to a StatusDataSource, and creates one with the ServiceLocator
 * endpoint when none is passed in.
 */
package app.domain.repository

import app.data.source.StatusDataSource
import app.welmerel.response.AlertSummaryResponse
import io.reactivex.Single

class StatusRepository(
    private val dataSource: StatusDataSource = StatusDataSource()
) {
    fun fetchCaseStatus(authKey: String): Single<AlertSummaryResponse> {
        return dataSource.fetchCaseStatus(authKey)
    }
}
