/*
 * Builds the alert-list rows for the monitor screen from an AlertSummaryResponse. The dispatcher
 * part holds four alert lists of MonitorCaseViewModel, each turned into
 * DispatcherAlertSummaryModel rows by toMonitorCaseItems. The driver part holds two lists of
 * CaseResponse, each turned into DriverAlertSummaryModel rows by toCaseResponseItems.
 * buildMonitorItems and buildCaseItems wrap these rows in titled groups, with an optional header
 * row. allItems puts the dispatcher groups before the driver groups, each with its header, while
 * monitorItems and caseItems return a single side without a header.
 */
package app.monitor.mapping

import android.content.Context
import app.welmerel.response.AlertSummaryDispatcherResponse
import app.welmerel.response.AlertSummaryDriverResponse
import app.welmerel.response.AlertSummaryResponse
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse
import com.peldetra.hexalitepa.ui.centerservice.alertsummary.AlertListItem
import com.peldetra.hexalitepa.ui.centerservice.alertsummary.DispatcherAlertSummaryModel
import com.peldetra.hexalitepa.ui.centerservice.alertsummary.DriverAlertSummaryModel
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.MonitorCaseViewModel
import com.peldetra.hexalitepa.util.DateUtil

fun List<MonitorCaseViewModel>.toMonitorCaseItems(context: Context): List<DispatcherAlertSummaryModel> {
    // Rows come newest first by time; a case with no driver gets driver id 0 and an empty name,
    // and a missing service, fault or time text becomes an empty string.
    return this.sortedByDescending { it.time }
        .map { case ->
            DispatcherAlertSummaryModel(
                caseId = case.caseId.toString(),
                driverId = case.driver?.id ?: 0,
                driverName = case.driver?.name ?: "",
                externalCaseNumber = case.exCaseNumber,
                serviceType = case.service?.name ?: "",
                fault = case.faultTypeActual?.name ?: "",
                time = case.timeText ?: "",
                status = case.service?.providerName ?: "",
                category = case.caseCategory,
                eta = context.getString(
                    R.string.landing_card_euc_list_eta_text_prefix_twoField,
                    context.getString(R.string.status_new_cases_format),
                    case.etaHours,
                    case.etaMinutes
                ),
                metaData = case.caseResponse
            )
        }
}

// Returns an empty string when the date cannot be parsed or formatted.
private fun formatDate(dateString: String): String {
    // Parsing and formatting share one try, so an exception from either DateUtil step gives the
    // same empty result.
    return try {
        val utcFormat = DateUtil.parseDate(dateString)
        DateUtil.formatTodayNew(utcFormat)
    } catch (e: Exception) {
        ""
    }
}

/**
 * Both builders run with their default showHeader, so the list is the dispatcher header and its
 * four groups, then the driver header and its two groups: eight rows in all.
 */
fun AlertSummaryResponse.allItems(context: Context): List<AlertListItem> {
    val itemList = mutableListOf<AlertListItem>()
    val monitorItems = buildMonitorItems(context, dispatcher)
    val caseItems = buildCaseItems(context, driver)
    itemList.addAll(monitorItems)
    itemList.addAll(caseItems)
    return itemList
}

/**
 * Passing false leaves out the header row, so the result is only the four dispatcher groups.
 */
fun AlertSummaryResponse.monitorItems(context: Context): List<AlertListItem> =
    buildList {
        val monitorItems = buildMonitorItems(context, dispatcher, false)
        addAll(monitorItems)
    }

fun AlertSummaryResponse.caseItems(context: Context): List<AlertListItem> =
    buildList {
        // Passing false leaves out the driver header, so only the two driver groups are returned.
        addAll(buildCaseItems(context, driver, false))
    }

private fun buildMonitorItems(
    context: Context,
    dispatcher: AlertSummaryDispatcherResponse?,
    showHeader: Boolean = true,
) = arrayListOf<AlertListItem>().apply {
    // The header count adds the sizes of the four lists, and a null list counts as zero; for
    // example, sizes 2, 0 and 3 with a null fourth list give 5.
    if (showHeader) {
        add(
            AlertListItem.AlertHeaderItem(R.string.title_alert_list_header,
                count = (dispatcher?.providerDispatchTimeAlert?.size ?: 0) + (dispatcher?.technicianNoMoveAlert?.size
                    ?: 0) + (dispatcher?.highDelayAlert?.size ?: 0) + (dispatcher?.wrongRepairShopAlert?.size ?: 0))
        )
    }
    // Every group is added even when its list is null or empty, in that case with count 0 and an
    // empty item list, so the group order stays fixed.
    add(
        AlertListItem.AlertItemsGroup(
            R.string.title_alert_list_provider_no_dispatch_24hrs,
            dispatcher?.providerDispatchTimeAlert?.size ?: 0,
            dispatcher?.providerDispatchTimeAlert?.toMonitorCaseItems(context = context) ?: arrayListOf()
        )
    )
    add(
        AlertListItem.AlertItemsGroup(
            R.string.title_alert_list_vehicle_no_move,
            dispatcher?.technicianNoMoveAlert?.size ?: 0,
            dispatcher?.technicianNoMoveAlert?.toMonitorCaseItems(context = context) ?: arrayListOf()
        )
    )
    add(
        AlertListItem.AlertItemsGroup(
            R.string.title_alert_list_long_delay,
            dispatcher?.highDelayAlert?.size ?: 0,
            dispatcher?.highDelayAlert?.toMonitorCaseItems(context = context) ?: arrayListOf()
        )
    )
    add(
        AlertListItem.AlertItemsGroup(
            R.string.title_alert_list_fix_shop_diff,
            dispatcher?.wrongRepairShopAlert?.size ?: 0,
            dispatcher?.wrongRepairShopAlert?.toMonitorCaseItems(context = context) ?: arrayListOf()
        )
    )
}

fun List<CaseResponse>.toCaseResponseItems(context: Context): List<DriverAlertSummaryModel> {
    // The sort calls DateUtil.parseDate directly, so an exception from it is not caught here,
    // whereas the displayed time goes through formatDate and becomes empty on failure.
    return this.sortedByDescending { DateUtil.parseDate(it.receivedDateTime) }
        .map { case ->
            DriverAlertSummaryModel(
                caseId = case.caseId.toString(),
                externalCaseNumber = case.externalCaseNumber2,
                serviceType = case.serviceName,
                time = formatDate(case.receivedDateTime),
                category = case.caseCategory,
                eta = context.getString(
                    R.string.landing_card_euc_list_eta_text_prefix,
                    context.getString(R.string.status_new_cases_format),
                    case.formattedEtaDatetime
                ),
                metaData = case
            )
        }
}

private fun buildCaseItems(
    context: Context,
    driver: AlertSummaryDriverResponse?,
    showHeader: Boolean = true,
) = arrayListOf<AlertListItem>().apply {
    // The driver header count is the sum of the no-move and high-delay list sizes, where a null
    // list counts as zero; for example, 1 and 4 give 5.
    if (showHeader) {
        add(
            AlertListItem.AlertHeaderItem(
                R.string.title_alert_list_header_driver,
                count = (driver?.technicianNoMoveAlert?.size ?: 0) + (driver?.highDelayAlert?.size ?: 0)
            )
        )
    }
    // The driver side uses AlertSummaryGroup rows, while the dispatcher side uses AlertItemsGroup
    // rows.
    add(
        AlertListItem.AlertSummaryGroup(
            R.string.title_alert_list_vehicle_no_move,
            driver?.technicianNoMoveAlert?.size ?: 0,
            driver?.technicianNoMoveAlert?.toCaseResponseItems(context = context) ?: arrayListOf()
        )
    )
    add(
        AlertListItem.AlertSummaryGroup(
            R.string.title_alert_list_long_delay,
            driver?.highDelayAlert?.size ?: 0,
            driver?.highDelayAlert?.toCaseResponseItems(context = context) ?: arrayListOf()
        )
    )
}
