package com.peldetra.hexalitepa.ui.centerservice.alertsummary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.centerservice.ServiceCentreTestBase;
import com.peldetra.hexalitepa.ui.monitorDetail.MonitorCaseDetailActivity;
import com.peldetra.hexalitepa.vo.ServiceStatus;

import org.junit.Test;

/**
 * The alerts tab of the service centre, by role (seed: centerservice.json, alerts 3101-3105): the
 * driver's own alerts, the dispatcher's, and both for a user with both roles.
 */
public class AlertSummaryTest extends ServiceCentreTestBase {

    private ExpandableListView alerts(Class<? extends Fragment> type) {
        ExpandableListView list = page(type).getView().findViewById(R.id.list_alert_summary);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        return list;
    }

    /** Taps the header of the n-th group showing the text, which opens it. */
    private static void open(ExpandableListView list, String group, int nth) {
        laidOut(list);
        int seen = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row).startsWith(group) && seen++ == nth) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no group " + group + " in\n" + rows(list));
    }

    @Test
    public void driverSeesHisAlertsAndOpensTheCase() throws Exception {
        openCentre("alertdriver1");
        showTab(1);
        ExpandableListView list = alerts(AlertSummaryFragment.class);

        assertEquals("Vehicle not moving|1|\nLong delay|1|\n", rows(list));
        assertTrue(tabs(centre), tabs(centre).endsWith("Alerts (2)"));
        open(list, "Vehicle not moving|", 0);
        row(list, "EXT2-3001").performClick();

        Intent info = nextStarted(centre);
        assertEquals(CaseInformationActivityNew.class.getName(), info.getComponent().getClassName());
        assertEquals(ServiceStatus.PendingToStart.getCode(), info.getIntExtra("caseStatus", -1));
    }

    @Test
    public void dispatcherSeesAllAlertsAndOpensTheMonitoredCase() throws Exception {
        openCentre("dispatcher1");
        showTab(2);
        ExpandableListView list = alerts(AlertSummaryFragment2.class);

        assertEquals("Not dispatched for 24 hours|1|\nVehicle not moving|1|\nLong delay|2|\nDifferent repair shop|1|\n",
                rows(list));
        assertTrue(tabs(centre), tabs(centre).endsWith("Alerts (5)"));
        open(list, "Different repair shop|", 0);
        row(list, "EXT2-3004").performClick();

        Intent detail = nextStarted(centre);
        assertEquals(MonitorCaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3004", detail.getStringExtra(MonitorCaseDetailActivity.EXTRA_MONITOR_CASE_CASE_ID));
        assertEquals(693, detail.getIntExtra(MonitorCaseDetailActivity.EXTRA_MONITOR_CASE_DRIVER_ID, 0));
    }

    @Test
    public void dispatcherWhoDrivesSeesBothSections() throws Exception {
        openCentre("alertlead1");
        showTab(3);
        ExpandableListView list = alerts(DispatcherAlertFragment.class);

        assertEquals("Dispatcher alerts|5|\nNot dispatched for 24 hours|1|\nVehicle not moving|1|\nLong delay|2|\n"
                + "Different repair shop|1|\nDriver alerts|1|\nVehicle not moving|0|\nLong delay|1|\n", rows(list));
        assertTrue(tabs(centre), tabs(centre).endsWith("Alerts (6)"));

        // a dispatcher alert opens the monitored case
        open(list, "Vehicle not moving|", 0);
        row(list, "EXT2-3001").performClick();
        Intent detail = nextStarted(centre);
        assertEquals(MonitorCaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3001", detail.getStringExtra(MonitorCaseDetailActivity.EXTRA_MONITOR_CASE_CASE_ID));

        // his own delayed case, delivered: the delivery photo step
        open(list, "Long delay|", 1);
        View own = list.getChildAt(list.getChildCount() - 1);
        assertTrue(text(own), text(own).contains("EXT2-3004"));
        own.performClick();
        Intent photos = nextStarted(centre);
        assertEquals(BaseCaseUIFlowActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(CaseStatus.DeliveredStatus.getType(), photos.getIntExtra("photoType", -1));
        assertEquals(3004, photos.getIntExtra("caseId", 0));
    }
}
