/*
 * Rows of the alert summary list. Each row carries a title string resource and a count, and the
 * two group variants also carry dispatcher or driver alert entries. The fragment leaves header
 * counts out of the total.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary

sealed class AlertListItem(
    val titleResId: Int,
    val count: Int
) {
    class AlertHeaderItem(titleResId: Int, count: Int) : AlertListItem(titleResId, count)
    class AlertItemsGroup(
        titleResId: Int,
        count: Int,
        val items: List<DispatcherAlertSummaryModel>
    ) : AlertListItem(titleResId, count)
    class AlertSummaryGroup(
        titleResId: Int,
        count: Int,
        val items: List<DriverAlertSummaryModel>
    ) : AlertListItem(titleResId, count)
}
