/*
 * Exercises the driver list screen a dispatcher reaches from a case: drivers with status and
 * distance, pull-to-refresh, accepting a case with or without a reminder, assigning a driver or
 * oneself, and reassignment with its validation call. Most tests enter through openDriverList from
 * the base class, which taps the case in the dispatch list and launches the intent it started;
 * reassignment tests build that intent themselves in openReassign. Assertions read the screen and
 * also the fake server's recorded requests (server.last) and stored records (server.find), so each
 * test checks both what was sent and what changed.
 */
package com.peldetra.hexalitepa.ui.driverlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.location.AMapLocation;
import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.util.AppPreferences;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DriverListActivityTest extends DispatcherTestBase {

    /** Job: the drivers of a case, each with its status; a pull on the list reloads them. */
    @Test
    public void listsTheDriversWithTheirStatusAndRefreshesOnPull() throws Exception {
        DriverListActivity activity = openDriverList("dispatcher1", 2004);
        assertEquals(activity.getString(R.string.driver_assignment),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // The row text is matched as its shown strings joined by "|", as the expected strings
        // show: plate, a status label, then the status value.
        assertTrue(text(driverRow(activity, "Ada Tow")).contains("TR-661|Status|" + activity.getString(R.string.driver_status_available)));
        assertTrue(text(driverRow(activity, "Cai Busy")).contains(activity.getString(R.string.driver_status_on_case)));
        assertTrue(text(driverRow(activity, "Ben Break")).contains(activity.getString(R.string.driver_status_on_break)));
        // The distance is the first field of the row.
        assertTrue(text(driverRow(activity, "Ben Break")).startsWith("4.2 km|"));

        // Back from his break, Ben is on his open case again.
        server.find("users", "userId", "662").addProperty("driverStatus", "AVAILABLE");
        // The server says AVAILABLE, yet after the reload Ben is expected to show as on a case, so
        // the shown status depends on more than driverStatus alone.
        pullToRefresh(activity.findViewById(R.id.swipe_refresh));
        waitFor(() -> text(driverRow(activity, "Ben Break")).contains(activity.getString(R.string.driver_status_on_case)));
        // Two requests for the drivers of case 2004: the first load and the one the pull caused.
        assertEquals(2, server.received().stream().filter(r -> r.path.endsWith("v1/dispatcher/drivers/2004")).count());
    }

    /** Job: accepting an offered case. */
    @Test
    public void acceptsAnOfferedCase() throws Exception {
        DriverListActivity activity = openDriverList("dispatcher1", 2001);
        Button accept = activity.findViewById(R.id.driverListButtonAccept);
        accept.performClick();
        // The button turns disabled only once the accept call has answered, so the wait covers the
        // request.
        waitFor(() -> !accept.isEnabled());
        assertEquals(activity.getString(R.string.case_successfully_accepted), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getColor(R.color.button_disabled), ((ColorDrawable) accept.getBackground()).getColor());
        // An offered case that is not scheduled is accepted with an empty body; the scheduled case
        // below sends a reminder object instead.
        assertEquals("", server.last("POST", "v1/dispatcher/cases/2001/accept").text());
        assertEquals("ACCEPTED", server.find("cases", "caseId", "2001").get("caseStatus").getAsString());

        // Accepted: a driver can now be picked.
        driverRow(activity, "Ada Tow").performClick();
        // Only after accepting does a driver tap open the confirm dialog; the not-accepted case
        // further down gets an error text instead.
        assertTrue(dialogWith(R.id.driverDialogBtnOk).isShowing());
    }

    /** A scheduled case asks for the reminder first; zero minutes is not a time. */
    @Test
    public void scheduledCaseTakesAReminderTime() throws Exception {
        DriverListActivity activity = openDriverList("dispatcher1", 2002);
        activity.findViewById(R.id.driverListButtonAccept).performClick();
        Dialog reminder = dialogWith(R.id.timer_field);
        ((EditText) reminder.findViewById(R.id.timer_field)).setText("0");
        // Zero minutes gives an error toast and no accept request, and the dialog stays usable for
        // a second try.
        reminder.findViewById(R.id.btn_confirm).performClick();
        assertEquals(activity.getString(R.string.invalid_time_value), ShadowToast.getTextOfLatestToast());
        assertNull(server.last("POST", "v1/dispatcher/cases/2002/accept"));

        ((EditText) reminder.findViewById(R.id.timer_field)).setText("15");
        reminder.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> activity.getString(R.string.case_successfully_accepted).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = server.last("POST", "v1/dispatcher/cases/2002/accept").json().getAsJsonObject("reminder");
        assertFalse(sent.get("notRequired").getAsBoolean());
        // 15 minutes typed are sent as 15 × 60 = 900 seconds, and the server stores that value.
        assertEquals(900, sent.get("reminderTime").getAsInt());
        assertEquals(900, server.find("cases", "caseId", "2002").getAsJsonObject("reminder").get("reminderTime").getAsInt());
    }

    /** An auction case can only be agreed to (no refusal), here without a reminder. */
    @Test
    public void auctionCaseIsAgreedToWithoutReminder() throws Exception {
        DriverListActivity activity = openDriverList("dispatcher1", 2003);
        Button accept = activity.findViewById(R.id.driverListButtonAccept);
        // For this case the decline button is hidden and accept reads as agree.
        assertEquals(View.GONE, activity.findViewById(R.id.driverListButtonDecline).getVisibility());
        assertEquals(activity.getString(R.string.agree), accept.getText().toString());
        accept.performClick();
        Dialog reminder = dialogWith(R.id.no_reminder);
        reminder.findViewById(R.id.no_reminder).performClick();
        // Choosing no reminder disables the minutes field, and the request then carries
        // notRequired true.
        assertFalse(reminder.findViewById(R.id.timer_field).isEnabled());
        reminder.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> !accept.isEnabled());
        assertTrue(server.last("POST", "v1/dispatcher/cases/2003/accept").json().getAsJsonObject("reminder").get("notRequired").getAsBoolean());
        assertEquals("ACCEPTED", server.find("cases", "caseId", "2003").get("caseStatus").getAsString());
    }

    /** Job: assigning a driver from the list; the case goes to that driver's case list. */
    @Test
    public void assignsADriver() throws Exception {
        DriverListActivity activity = openDriverList("dispatcher1", 2004);
        driverRow(activity, "Ada Tow").performClick();
        dialogWith(R.id.driverDialogBtnOk).findViewById(R.id.driverDialogBtnOk).performClick();
        // The success dialog shows the chosen driver's name.
        Dialog done = dialogWith(R.id.txt_assigned_case_success);
        assertEquals("Ada Tow", ((TextView) done.findViewById(R.id.txt_assigned_case_success)).getText().toString());
        // A first assignment is a POST; reassignment below uses PUT on the same path.
        assertEquals("POST", server.last("POST", "v1/dispatcher/cases/2004/driver-assignment/661").method);
        done.findViewById(R.id.btn_ok).performClick();
        // Its OK finishes with RESULT_OK, the result the dispatch list reloads on.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject c = server.find("cases", "caseId", "2004");
        assertEquals(661, c.getAsJsonObject("driver").get("driverId").getAsInt());
        // Handing the case to a driver sets its category to NEW_REQUEST, while taking it yourself
        // sets ON_PROCESS.
        assertEquals("NEW_REQUEST", c.get("caseCategory").getAsString());
    }

    /** A case not yet accepted gets no driver. */
    @Test
    public void aCaseNotAcceptedGetsNoDriver() throws Exception {
        DriverListActivity activity = openDriverList("dispatcher1", 2001);
        driverRow(activity, "Ada Tow").performClick();
        // The refusal text is searched in the whole window, since the code does not fix where it
        // appears.
        waitFor(() -> text(activity.getWindow().getDecorView()).contains(activity.getString(R.string.only_driver_timeout_status_can_reassign)));
        assertNull(server.last("POST", "v1/dispatcher/cases/2001/driver-assignment/661"));
    }

    /** Job: the dispatcher takes the case, with his position; it then opens in case information. */
    @Test
    public void assignsYourselfWithYourLocationAndOpensTheCase() throws Exception {
        // The fix is set before opening so the self-assignment can send it as its position.
        ProviderLocationManager.setLastLocation(fix(39.9401, 116.4402));
        DriverListActivity activity = openDriverList("fieldlead1", 2005);
        driverRow(activity, "Sam Field").performClick();
        dialogWith(R.id.driverDialogBtnOk).findViewById(R.id.driverDialogBtnOk).performClick();
        Dialog taken = dialogWith(R.id.txt_assigned_case_success);
        // Taking the case yourself sends a PUT to the self path with the position as strings;
        // reassigning to yourself below uses POST.
        JsonObject at = server.last("PUT", "v1/dispatcher/cases/2005/driver-assignment/self").json().getAsJsonObject("statusLocation");
        assertEquals("39.9401", at.get("latitude").getAsString());
        assertEquals("116.4402", at.get("longitude").getAsString());
        taken.findViewById(R.id.btn_ok).performClick();

        // After OK, case information opens with the case as a CaseInformation extra and a
        // non-negative status code.
        Intent open = nextStarted(activity);
        assertEquals(CaseInformationActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals(2005, ((CaseInformation) open.getSerializableExtra(CaseInformationActivityNew.KEY_VIEW_MODEL)).getCaseId());
        assertTrue(open.getIntExtra(CaseInformationActivityNew.KEY_CASE_STATUS, -1) >= 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ON_PROCESS", server.find("cases", "caseId", "2005").get("caseCategory").getAsString());
    }

    /** Job: reassigning: validation first, then another driver takes the case. */
    @Test
    public void reassignsToAnotherDriver() throws Exception {
        DriverListActivity activity = openReassign("dispatcher1", 2010, 663);
        assertEquals(activity.getString(R.string.reassign_to_another_driver),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // In reassign mode the title changes and the accept and decline buttons are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonsLayout).getVisibility());
        driverRow(activity, "Ada Tow").performClick();
        dialogWith(R.id.driverDialogBtnOk).findViewById(R.id.driverDialogBtnOk).performClick();
        // The validation GET is sent before the reassignment PUT.
        assertEquals("GET", server.last("GET", "v1/dispatcher/cases/2010/driver-assignment/validation").method);
        Dialog done = dialogWith(R.id.txt_assigned_case_success);
        assertEquals("PUT", server.last("PUT", "v1/dispatcher/cases/2010/driver-assignment/661").method);
        done.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(661, server.find("cases", "caseId", "2010").getAsJsonObject("driver").get("driverId").getAsInt());
    }

    /** A 422 from the validation: the not-allowed dialog, whose button leaves the screen. */
    @Test
    public void reassignmentNotAllowedShowsTheDialog() throws Exception {
        // For case 2012 the validation answers 422, so only a single-button dialog is offered.
        DriverListActivity activity = openReassign("dispatcher1", 2012, 662);
        driverRow(activity, "Ada Tow").performClick();
        dialogWith(R.id.driverDialogBtnSingle).findViewById(R.id.driverDialogBtnSingle).performClick();
        assertTrue(activity.isFinishing());
        // Leaving through that button also records the dismissal in the preferences, and no
        // reassignment is sent.
        assertTrue(AppPreferences.hasDismissReassignCase(activity));
        assertNull(server.last("PUT", "v1/dispatcher/cases/2012/driver-assignment/661"));
    }

    /** With the driver already at work, the warning's cancel leaves; its OK hands the case to yourself. */
    @Test
    public void reassignsToYourselfAfterTheWarning() throws Exception {
        ProviderLocationManager.setLastLocation(fix(39.8851, 116.3852));
        DriverListActivity activity = openReassign("fieldlead1", 2011, 663);
        driverRow(activity, "Sam Field").performClick();
        dialogWith(R.id.driverDialogBtnOk).findViewById(R.id.driverDialogBtnOk).performClick();
        dialogWith(R.id.txt_assigned_case_success).findViewById(R.id.btn_ok).performClick();
        assertEquals("39.8851", server.last("POST", "v1/dispatcher/cases/2011/driver-assignment/self").json()
                .getAsJsonObject("statusLocation").get("latitude").getAsString());
        Intent open = nextStarted(activity);
        assertEquals(CaseInformationActivityNew.class.getName(), open.getComponent().getClassName());
        // Driver 670 is the signed-in field lead, so the case is now his.
        assertEquals(670, server.find("cases", "caseId", "2011").getAsJsonObject("driver").get("driverId").getAsInt());

        // No dispatch list was opened in this test, so center is still null and openReassign signs
        // in again, now as dispatcher1.
        DriverListActivity again = openReassign("dispatcher1", 2010, 663);
        // The status changes after the screen opened, so the validation sees the current driver
        // already on the spot and the warning appears; its cancel closes the screen.
        server.find("cases", "caseId", "2010").addProperty("caseStatus", "ARRIVED_ON_SPOT");
        driverRow(again, "Ada Tow").performClick();
        dialogWith(R.id.driverDialogBtnCancel).findViewById(R.id.driverDialogBtnCancel).performClick();
        assertTrue(again.isFinishing());
    }

    /** A validation error other than 422 (here the case is gone) still asks, then shows the server's message. */
    @Test
    public void validationErrorWithoutBodyStillConfirms() throws Exception {
        DriverListActivity activity = openReassign("dispatcher1", 2010, 663);
        // With the case removed, the validation fails with an error other than 422; the server's
        // message is shown and the screen stays open.
        server.array("cases").remove(server.find("cases", "caseId", "2010"));
        driverRow(activity, "Ada Tow").performClick();
        dialogWith(R.id.driverDialogBtnOk).findViewById(R.id.driverDialogBtnOk).performClick();
        waitFor(() -> text(activity.getWindow().getDecorView()).contains("case not found"));
        assertFalse(activity.isFinishing());
    }

    /** As the monitor's Reassign button opens the driver list. */
    private DriverListActivity openReassign(String username, int caseId, int driverId) throws Exception {
        // center is set only by openDispatchList, so a test that opened none signs in here.
        if (center == null) {
            signIn(username);
        }
        Intent intent = new Intent(app, DriverListActivity.class);
        // The extras use literal key strings, which must match the keys the activity reads.
        intent.putExtra("EXTRA_ASSIGNED_DRIVER_ID", driverId);
        intent.putExtra("EXTRA_CASE_ID", caseId);
        intent.putExtra("EXTRA_BOOL_REASSIGN", true);
        intent.putExtra("EXTRA_CASE_CATEGORY", "Normal");
        return launchDriverList(intent);
    }

    private static AMapLocation fix(double latitude, double longitude) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setCity("Springfield");
        return fix;
    }

    /**
     * A finger pulling the list down. The layout calls its listener when its spinner animation
     * ends, which Robolectric never draws, so the listener is called as that end would.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The finger goes down at y 10, moves ten steps of 60 pixels at 10 ms each to y 610, and
        // lifts there, a 600-pixel drag.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
        // Checking isRefreshing shows the gesture itself started the refresh before the listener
        // is called by hand.
        assertTrue(layout.isRefreshing());
        // The private listener is read by its field name; if that name changes, getDeclaredField
        // throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
