/*
 * Fetches the case status summary, maps it to list rows, and turns a case id into the alert that a
 * trigger should open. The three public loaders run the same fetch off the main thread and differ
 * only in the mapping they apply. The result is posted on the main thread as a success or a
 * failure. triggerAlertsForUser looks the case up in the last posted list and publishes it on the
 * dispatcher or driver trigger, so a lookup finds only cases that a load has already delivered.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.welmerel.response.AlertSummaryResponse
import app.domain.repository.StatusRepository
import app.result.Resource
import app.status.AssignmentType
import app.monitor.mapping.allItems
import app.monitor.mapping.caseItems
import app.monitor.mapping.monitorItems

import com.peldetra.hexalitepa.baseui.BaseActivity
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AlertSummaryViewModel(
    private val repository: StatusRepository = StatusRepository()
) : ViewModel() {

    private val _alertSummaryLiveData = MutableLiveData<Resource<List<AlertListItem>>>()
    val alertSummaryLiveData: LiveData<Resource<List<AlertListItem>>> = _alertSummaryLiveData

    private val _alertCaseDispatcherTriggerLiveData = MutableLiveData<DispatcherAlertSummaryModel?>()
    val alertCaseDispatcherTriggerLiveData: LiveData<DispatcherAlertSummaryModel?> = _alertCaseDispatcherTriggerLiveData

    private val _alertCaseDriverTriggerLiveData = MutableLiveData<CaseResponse?>()
    val alertCaseDriverTriggerLiveData: LiveData<CaseResponse?> = _alertCaseDriverTriggerLiveData

    private val disposables = CompositeDisposable()

    private fun loadSummary(
        authKey: String,
        mapper: (AlertSummaryResponse) -> List<AlertListItem>
    ) {
        // Each call adds a separate subscription, so overlapping loads are not cancelled and
        // whichever finishes last sets the value.
        disposables.add(repository.fetchCaseStatus(authKey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                Log.d("----", response.toString())
                // Delivery on the main thread lets value be set directly.
                _alertSummaryLiveData.value = Resource.Success(mapper(response))
            },{ error ->
                Log.d("----", error.toString())
                _alertSummaryLiveData.value = Resource.Failure(error)
            }))
    }

    fun loadDispatcherSummary(context: Context, authKey: String) {
        loadSummary(authKey) { response -> response.monitorItems(context) }
    }

    fun loadDriverSummary(context: Context, authKey: String) {
        loadSummary(authKey) { response -> response.allItems(context) }
    }

    fun loadDispatcherAndDriverSummary(context: Context, authKey: String) {
        loadSummary(authKey) { response -> response.caseItems(context) }
    }

    fun triggerAlertsForUser(caseId: String, isDriverTriggerEnabled: Boolean, userType: AssignmentType, changeValue: String?) {
        when (userType) {
            AssignmentType.Dispatcher -> publishDispatcherTrigger(caseId)
            AssignmentType.Driver -> publishDriverTrigger(caseId)
            // With the driver trigger on, a change matching the repair shop constant (ignoring
            // case) goes to the dispatcher and any other change goes to the driver; with it off,
            // the dispatcher is used.
            AssignmentType.DispatcherAndDriver -> {
                // A repair shop change goes to the dispatcher even when the driver trigger is on
                if (isDriverTriggerEnabled && BaseActivity.AlERT_CASE_CHANGE_REPAIR_SHOP_CHANGE.equals(changeValue, ignoreCase = true)) {
                    publishDispatcherTrigger(caseId)
                } else if (isDriverTriggerEnabled) {
                    publishDriverTrigger(caseId)
                } else {
                    publishDispatcherTrigger(caseId)
                }
            }
            else -> Unit
        }
    }

    /**
     * Searches only AlertItemsGroup rows and returns the first match, or null when nothing has
     * been loaded or no row holds the case.
     */
    private fun findDispatcherAlert(caseId: String): DispatcherAlertSummaryModel? {
        return _alertSummaryLiveData.value
            ?.response
            ?.filterIsInstance<AlertListItem.AlertItemsGroup>()
            ?.flatMap { it.items }
            ?.firstOrNull { it.caseId == caseId }
    }

    /**
     * Same search over AlertSummaryGroup rows, yielding driver models.
     */
    private fun findDriverAlert(caseId: String): DriverAlertSummaryModel? {
        return _alertSummaryLiveData.value
            ?.response
            ?.filterIsInstance<AlertListItem.AlertSummaryGroup>()
            ?.flatMap { it.items }
            ?.firstOrNull { it.caseId == caseId }
    }

    private fun publishDispatcherTrigger(caseId: String) {
        _alertCaseDispatcherTriggerLiveData.value = findDispatcherAlert(caseId)
    }

    private fun publishDriverTrigger(caseId: String) {
        // The driver trigger carries the model's metaData rather than the model itself, and null
        // when the case is not found.
        _alertCaseDriverTriggerLiveData.value = findDriverAlert(caseId)?.metaData
    }

    override fun onCleared() {
        // Disposes pending fetches so none posts after the view model is gone.
        disposables.clear()
        super.onCleared()
    }
}
