/*
 * Each test signs in as dispatcher1, opens MonitorCaseDetailActivity straight from its
 * createIntent and waits until the case loaded from the stub server fills the status text. It then
 * checks what the screen shows and where Reassign leads. Case 3001 opens DriverListActivity with
 * the reassign extras. Case 3004 gets a single-button dialog that closes the screen and records
 * the dismissal. Finished case 1204 hides the button.
 */
package com.peldetra.hexalitepa.ui.monitorDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.peldetra.hexalitepa.AppTestBase;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.CaseInfoFragment;
import com.peldetra.hexalitepa.ui.driverlist.DriverListActivity;
import com.peldetra.hexalitepa.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * A monitored case as the monitor tab and the dispatcher's alerts open it (MonitorCaseDetailActivity
 * .createIntent with the case, its driver and category; the tap itself: MonitorModeFragmentTest).
 */
public class MonitorCaseDetailActivityTest extends AppTestBase {

    /**
     * Shared opening for all three tests; the category is always "ON_PROCESS", which the first
     * test expects to see again in the driver list intent.
     */
    private MonitorCaseDetailActivity openDetail(String caseId, int driverId) throws Exception {
        signIn("dispatcher1");
        MonitorCaseDetailActivity detail = Robolectric.buildActivity(MonitorCaseDetailActivity.class,
                MonitorCaseDetailActivity.createIntent(app, caseId, driverId, "ON_PROCESS")).setup().get();
        // The case arrives after setup() returns, so the assertions wait for a non-empty status
        // rather than reading the views right away.
        waitFor(() -> detail.binding.tvStatus.getText().length() > 0);
        return detail;
    }

    @Test
    public void detailShowsTheCaseAndReassignOpensTheDriverList() throws Exception {
        MonitorCaseDetailActivity detail = openDetail("3001", 692);

        assertEquals("ACCEPTED_BY_DRIVER", detail.binding.tvStatus.getText().toString());
        assertEquals("Case EXT2-3001", ((CollapsingToolbarLayout) detail.findViewById(R.id.monitor_screen_collapsing_toolbar))
                .getTitle().toString());
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.case_info_fragment) instanceof CaseInfoFragment);
        assertEquals(View.VISIBLE, detail.binding.btnReassign.getVisibility());

        detail.binding.btnReassign.performClick();

        // The intent Reassign started; it is read from the shadow, not launched, so
        // DriverListActivity itself never runs here.
        Intent drivers = nextStarted(detail);
        assertEquals(DriverListActivity.class.getName(), drivers.getComponent().getClassName());
        // The case id goes into createIntent as the string "3001" but must come out as the int
        // extra 3001; 0 is the default if the extra is missing.
        assertEquals(3001, drivers.getIntExtra("EXTRA_CASE_ID", 0));
        assertTrue(drivers.getBooleanExtra("EXTRA_BOOL_REASSIGN", false));
        assertEquals(692, drivers.getIntExtra("EXTRA_ASSIGNED_DRIVER_ID", 0));
        assertEquals("ON_PROCESS", drivers.getStringExtra("EXTRA_CASE_CATEGORY"));
    }

    @Test
    public void reassignRefusedByTheServerShowsTheNotAllowedDialog() throws Exception {
        // delivered: the driver can no longer be replaced
        MonitorCaseDetailActivity detail = openDetail("3004", 693);
        assertEquals(View.VISIBLE, detail.binding.btnReassign.getVisibility());

        detail.binding.btnReassign.performClick();

        // The refusal comes back asynchronously, so the wait also requires the dialog's single
        // button, not just any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.driverDialogBtnSingle) != null);
        Dialog notAllowed = ShadowDialog.getLatestDialog();
        notAllowed.findViewById(R.id.driverDialogBtnSingle).performClick();
        // The single button must close the screen, set the dismissed-reassign flag in
        // AppPreferences and open no other screen.
        assertTrue(detail.isFinishing());
        assertTrue(AppPreferences.hasDismissReassignCase(app));
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void finishedCaseOffersNoReassign() throws Exception {
        MonitorCaseDetailActivity detail = openDetail("1204", 690);

        assertEquals("COMPLETED", detail.binding.tvStatus.getText().toString());
        // GONE, not INVISIBLE, so the button takes no space for a completed case.
        assertEquals(View.GONE, detail.binding.btnReassign.getVisibility());
    }
}
