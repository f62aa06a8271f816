/*
 * Checks the dispatcher's monitor tab. The test opens the centre on tab 1, waits for the list's
 * adapter to hold groups, and reads the laid-out rows as "|"-joined texts. It then checks three
 * things: that the tab count equals the number of jobs across all groups, that the alert colours
 * read through each row's data binding are right, and that tapping a job starts the monitor detail
 * screen with the case id, driver id and category as extras.
 */
package com.peldetra.hexalitepa.ui.centerservice.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.databinding.CaseCategoryBinding2;
import com.peldetra.hexalitepa.databinding.CaseMonitorItemBinding;
import com.peldetra.hexalitepa.ui.centerservice.ServiceCentreTestBase;
import com.peldetra.hexalitepa.ui.monitorDetail.MonitorCaseDetailActivity;

import org.junit.Test;

/** The dispatcher's monitor tab: every job a driver works on, by category (seed: centerservice.json). */
public class MonitorModeFragmentTest extends ServiceCentreTestBase {

    /**
     * Reads the card colour through the row's CaseMonitorItemBinding. A row bound with another
     * layout, such as a category header, would have no such binding here and would fail on it.
     */
    private static int cardColor(View row) {
        return DataBindingUtil.<CaseMonitorItemBinding>getBinding(row).rootCard.getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void monitorTabShowsJobsByCategoryMarksAlertsAndOpensTheDetail() throws Exception {
        openCentre("dispatcher1");
        // Index 1 is Monitor, because a dispatcher's tabs are Dispatch|Monitor|Alerts.
        showTab(1);
        ExpandableListView list = page(MonitorModeFragment.class).getView().findViewById(R.id.lvMonitor);
        // Waits for a set, non-empty adapter. Reading rows any earlier would find an empty list.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);

        String rows = rows(list);
        assertTrue(rows, rows.startsWith("NEW REQUEST|"));
        assertTrue(rows, rows.contains("Case no.|EXT2-3001|Service|TOWING|Driver|Ada Alert|Fault|Engine failure|"));
        int jobs = 0;
        // The counts come from the adapter, so collapsed groups count too. Groups of 1, 2 and 0
        // jobs would sum to 3, and the tab must then read "Monitor (3)".
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            jobs += list.getExpandableListAdapter().getChildrenCount(group);
        }
        assertTrue(tabs(centre), tabs(centre).contains("Monitor (" + jobs + ")"));
        // an alerted job is red, and so is the alert mark of its category
        assertEquals(ContextCompat.getColor(centre, R.color.mdtp_red), cardColor(row(list, "EXT2-3001")));
        assertEquals(ContextCompat.getColor(centre, android.R.color.transparent), cardColor(row(list, "EXT2-1001")));
        // "ON PROCESS|" matches the category header row, whose binding is CaseCategoryBinding2.
        assertEquals(View.VISIBLE, DataBindingUtil.<CaseCategoryBinding2>getBinding(row(list, "ON PROCESS|"))
                .icAlertCase.getVisibility());

        row(list, "EXT2-3001").performClick();

        // The tap starts the detail screen for a result, so the intent is read from the shadow's
        // for-result queue.
        Intent detail = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(MonitorCaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3001", detail.getStringExtra(MonitorCaseDetailActivity.EXTRA_MONITOR_CASE_CASE_ID));
        assertEquals(692, detail.getIntExtra(MonitorCaseDetailActivity.EXTRA_MONITOR_CASE_DRIVER_ID, 0));
        // The extra carries the category as ON_PROCESS, while the header row shows it as "ON
        // PROCESS".
        assertEquals("ON_PROCESS", detail.getStringExtra(MonitorCaseDetailActivity.EXTRA_MONITOR_CASE_CASE_CATEGORY));
    }
}
