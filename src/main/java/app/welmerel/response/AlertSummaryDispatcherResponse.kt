/*
 * Dispatcher alert summary: four lists of monitor case view models plus a total count, with each
 * JSON key mapped to the property of the same name.
 */
package app.welmerel.response

import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.MonitorCaseViewModel
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists, and keys missing from the
 * JSON leave empty lists and a zero total.
 */
data class AlertSummaryDispatcherResponse(
    @SerializedName("highDelayAlert")
    val highDelayAlert: List<MonitorCaseViewModel> = arrayListOf(),
    @SerializedName("technicianNoMoveAlert")
    val technicianNoMoveAlert: List<MonitorCaseViewModel> = arrayListOf(),
    @SerializedName("providerDispatchTimeAlert")
    val providerDispatchTimeAlert: List<MonitorCaseViewModel> = arrayListOf(),
    @SerializedName("wrongRepairShopAlert")
    val wrongRepairShopAlert: List<MonitorCaseViewModel> = arrayListOf(),
    @SerializedName("totalAlert")
    val totalAlert: Int = 0
)
