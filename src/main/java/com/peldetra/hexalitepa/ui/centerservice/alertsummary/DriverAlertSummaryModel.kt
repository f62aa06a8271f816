/*
 * One driver alert entry whose display fields default to empty strings; metaData holds the full
 * case response, or null when none is attached.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary

import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse

data class DriverAlertSummaryModel(
    val caseId: String = "",
    val externalCaseNumber: String = "",
    val serviceType: String = "",
    val time: String = "",
    val category: String = "",
    val eta: String = "",
    val metaData: CaseResponse? = null
)
