/*
 * Sends an alert acknowledgement without reporting back: the request runs on the IO scheduler and
 * both success and error are discarded, so callers learn nothing of its outcome.
 */
package app.repository

import app.data.ServiceLocator
import app.data.api.ApiEndpoint
import io.reactivex.schedulers.Schedulers

class AlertRepository(private val serviceApi: ApiEndpoint = ServiceLocator.apiEndpoint) {

    fun acknowledgeAlert(
        authKey: String,
        alertId: String,
    ) {
        serviceApi.acknowledgeAlert(authKey, alertId).subscribeOn(Schedulers.io())
            .subscribe({
                // Nothing to do on success
            }, {
                // Errors are ignored
            })
    }
}
