/*
 * Checks the alerts tab for a driver, a dispatcher and a user with both roles. showAlerts opens
 * the centre and observes the alert summary live data, counting each value it emits. It then
 * switches to the role's tab and waits for the expected number of loads. Each test then checks the
 * group headers with their counts and the tab total, opens a group with a tap on its header, and
 * taps a case row to check which screen it starts.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.centerservice.ServiceCentreTestBase;
import com.peldetra.hexalitepa.ui.monitorDetail.MonitorCaseDetailActivity;
import com.peldetra.hexalitepa.vo.ServiceStatus;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The alerts tab of the service centre, by role (seed: centerservice.json, alerts 3101-3105): the
 * driver's own alerts, the dispatcher's, and both for a user with both roles.
 */
public class AlertSummaryTest extends ServiceCentreTestBase {

    /**
     * Signs the user in, opens the service centre and its alerts tab, and waits for the page's
     * loads (the driver and combined pages load when made and again when shown).
     */
    private ExpandableListView showAlerts(String username, int tab, Class<? extends Fragment> type, int loads)
            throws Exception {
        // Sets the shared centre field, which the view model owner, showTab and page below all
        // use.
        openCentre(username);
        AtomicInteger answers = new AtomicInteger();
        // The observer is added before the tab is shown, so loads the tab triggers are counted.
        // LiveData also hands a new observer any value it already holds, so a load finished at
        // creation counts once.
        new ViewModelProvider(centre).get(AlertSummaryViewModel.class).getAlertSummaryLiveData()
                .observeForever(summary -> answers.incrementAndGet());
        showTab(tab);
        // Uses >= so that an extra emission does not make the wait miss its target.
        waitFor(() -> answers.get() >= loads);
        return page(type).getView().findViewById(R.id.list_alert_summary);
    }

    /** Taps the header of the n-th group showing the text, which opens it. */
    private static void open(ExpandableListView list, String group, int nth) {
        laidOut(list);
        int seen = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The post-increment compares the count of earlier matches, and it only advances on a
            // header match because of &&. With nth 1, the first match sees 0 and is skipped, and
            // the second match sees 1 and is tapped.
            if (text(row).startsWith(group) && seen++ == nth) {
                // performItemClick needs the flat list position and its id. A tap on a group
                // header toggles that group open.
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // The message holds all row texts, so a missing header shows what was there.
        throw new AssertionError("no group " + group + " in\n" + rows(list));
    }

    @Test
    public void driverSeesHisAlertsAndOpensTheCase() throws Exception {
        ExpandableListView list = showAlerts("alertdriver1", 1, AlertSummaryFragment.class, 2);

        // Each header reads "title|count|". Here 1 + 1 = 2, which matches "Alerts (2)" on the tab.
        assertEquals("Vehicle not moving|1|\nLong delay|1|\n", rows(list));
        assertTrue(tabs(centre), tabs(centre).endsWith("Alerts (2)"));
        // The tab index 1 used above is Alerts, because a driver's tabs are Jobs|Alerts.
        open(list, "Vehicle not moving|", 0);
        row(list, "EXT2-3001").performClick();

        Intent info = nextStarted(centre);
        assertEquals(CaseInformationActivityNew.class.getName(), info.getComponent().getClassName());
        // A driver's alert opens the case information screen, with the case's status code in the
        // caseStatus extra.
        assertEquals(ServiceStatus.PendingToStart.getCode(), info.getIntExtra("caseStatus", -1));
    }

    @Test
    public void dispatcherSeesAllAlertsAndOpensTheMonitoredCase() throws Exception {
        ExpandableListView list = showAlerts("dispatcher1", 2, AlertSummaryFragment2.class, 1);

        // The group counts 1 + 1 + 2 + 1 = 5, which matches "Alerts (5)".
        assertEquals("Not dispatched for 24 hours|1|\nVehicle not moving|1|\nLong delay|2|\nDifferent repair shop|1|\n",
                rows(list));
        assertTrue(tabs(centre), tabs(centre).endsWith("Alerts (5)"));
        open(list, "Different repair shop|", 0);
        row(list, "EXT2-3004").performClick();

        Intent detail = nextStarted(centre);
        assertEquals(MonitorCaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3004", detail.getStringExtra(MonitorCaseDetailActivity.EXTRA_MONITOR_CASE_CASE_ID));
        // For a dispatcher, the tap starts the monitor detail screen, which gets the case id as a
        // string and the driver id as an int.
        assertEquals(693, detail.getIntExtra(MonitorCaseDetailActivity.EXTRA_MONITOR_CASE_DRIVER_ID, 0));
    }

    @Test
    public void dispatcherWhoDrivesSeesBothSections() throws Exception {
        ExpandableListView list = showAlerts("alertlead1", 3, DispatcherAlertFragment.class, 2);

        // There are two sections, 5 dispatcher alerts and 1 driver alert, and the tab shows their
        // sum of 6. A group with 0 alerts is still listed.
        assertEquals("Dispatcher alerts|5|\nNot dispatched for 24 hours|1|\nVehicle not moving|1|\nLong delay|2|\n"
                + "Different repair shop|1|\nDriver alerts|1|\nVehicle not moving|0|\nLong delay|1|\n", rows(list));
        assertTrue(tabs(centre), tabs(centre).endsWith("Alerts (6)"));

        // a dispatcher alert opens the monitored case
        open(list, "Vehicle not moving|", 0);
        // The dispatcher section comes first, so nth 0 above opened its "Vehicle not moving"
        // group.
        row(list, "EXT2-3001").performClick();
        Intent detail = nextStarted(centre);
        assertEquals(MonitorCaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3001", detail.getStringExtra(MonitorCaseDetailActivity.EXTRA_MONITOR_CASE_CASE_ID));

        // his own delayed case, delivered: the delivery photo step
        open(list, "Long delay|", 1);
        // nth 1 skips the dispatcher's "Long delay" group and opens the driver's. The tap starts
        // the photo step for the delivered status of case 3004.
        row(list, "Case number|EXT2-3004|Service|").performClick();
        Intent photos = nextStarted(centre);
        assertEquals(BaseCaseUIFlowActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(CaseStatus.DeliveredStatus.getType(), photos.getIntExtra("photoType", -1));
        assertEquals(3004, photos.getIntExtra("caseId", 0));
    }
}
