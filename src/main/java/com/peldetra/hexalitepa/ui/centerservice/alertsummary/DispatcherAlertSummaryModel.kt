/*
 * Holds one dispatcher alert row; every field has a default, so rows can be built from partial
 * data, and metaData may carry the full CaseResponse.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary

import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse

data class DispatcherAlertSummaryModel(
    val caseId: String = "",
    val driverId: Int = 0,
    val driverName: String = "",
    val externalCaseNumber: String = "",
    val serviceType: String = "",
    val fault: String = "",
    val time: String = "",
    val status: String = "",
    val category: String = "",
    val eta: String = "",
    val metaData: CaseResponse? = null,
)
