/*
 * Tests the home screen of a signed-in driver or staff user and what opens from it. Each test
 * signs in against the stub server, opens home as the app starts it, then acts through clicks,
 * menu items and dialogs. Results are checked in three places: the views, the stored preferences
 * and login info, and the records the stub server kept. Server calls finish asynchronously, so
 * every check on their outcome sits behind waitFor. nextStarted picks up the intent an action
 * started, and launch turns it into the next screen.
 */
package com.peldetra.hexalitepa.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.services.FetchRouteUpdateMonitoringService;
import com.peldetra.hexalitepa.services.ProviderLocationService;
import com.peldetra.hexalitepa.ui.centerservice.CenterServiceActivity;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.ui.login.LoginActivity;
import com.peldetra.hexalitepa.ui.qadebug.DebugActivity;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * Home (ContentActivity with HomeContentFragment) for a driver who went through the login and the
 * profile step, and what opens from it.
 */
public class HomeTest extends DriverScreenTestBase {

    /**
     * Casts Robolectric's most recent dialog to the androidx AlertDialog, so it throws
     * ClassCastException when that dialog is a platform android.app.AlertDialog. That is why the
     * contacts test casts the call dialog itself.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the standard android.R.id.message text; a dialog built around a custom view without
     * that id makes findViewById return null and this throws.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The header icons are found by content description, which is matched against the localized
     * string, so a change to those strings moves the lookup. get(0) throws if nothing matches, and
     * it takes the first view when several match.
     */
    private static View byDescription(ContentActivity home, int description) {
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, home.getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void homeHandsTheCaseToTheLocationServicesShowsTheEnvironmentAndTheUnreadCount() throws Exception {
        // The stub's case 1001 is changed before signInDriver, so the case list that sign-in reads
        // already carries this status when the case in progress is stored.
        server.find("cases", "caseId", "1001").addProperty("caseStatus", "ARRIVED_ON_SPOT");
        signInDriver("driver1");

        ContentActivity home = openHome();

        // Opening home must hand the stored case on to the location services; with the case at
        // ARRIVED_ON_SPOT the driver status is expected to be ON_CASE.
        assertEquals(DriverStatus.ON_CASE, ProviderLocationService.getDriverStatus());
        // Private static fields are read by name through reflection, so renaming them in the
        // services breaks this test only at run time, not at compile time.
        Object state = ReflectionHelpers.getStaticField(ProviderLocationService.class, "objectSaveUpdateLocation");
        assertEquals(1001, ((IncidentCaseVO) ReflectionHelpers.getField(state, "incidentCase")).getCaseId());
        // The route end point is expected at the stored case's destination coordinates, compared
        // to within 1e-6 degrees.
        Location end = ReflectionHelpers.getStaticField(FetchRouteUpdateMonitoringService.class, "endPointLocation");
        assertEquals(39.9042, end.getLatitude(), 1e-6);
        assertEquals(116.4074, end.getLongitude(), 1e-6);

        // The expected version line joins the localized label, the version 5.2.0, a newline and
        // the SIT environment chosen at start-up.
        assertEquals(home.getString(R.string.version) + " 5.2.0\nSIT Environment", text(home, R.id.home_screen_version_text));
        assertEquals(home.getString(R.string.on_break_label_on), text(home, R.id.home_screen_break_toggle_text));
        assertEquals(home.getString(R.string.nav_home), home.getSupportActionBar().getTitle().toString());

        // driver1 has three unread messages of four
        waitFor(() -> "3".equals(text(home, R.id.textNotificationUnread)));
        // The badge must be visible as well as hold the count; text alone would also match a
        // hidden view.
        assertEquals(View.VISIBLE, home.findViewById(R.id.textNotificationUnread).getVisibility());
    }

    @Test
    public void breakSwitchSendsTheStatusAndFlipsTheStoredFlag() throws Exception {
        signInDriver("driver1");
        ContentActivity home = openHome();
        Switch toggle = home.findViewById(R.id.home_screen_break_toggle);
        // Checked means on duty: the label read on_break_label_on while checked, and the stored
        // on-break flag becomes true only after the press.
        assertTrue(toggle.isChecked());

        press(toggle);
        // The stored flag is polled rather than asserted at once because it changes only once the
        // status request has completed. The server record is then checked against it.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isDriverOnBreak", false));
        assertEquals("ON_BREAK", server.find("users", "username", "driver1").get("driverStatus").getAsString());
        assertEquals(home.getString(R.string.on_break_label), text(home, R.id.home_screen_break_toggle_text));

        press(toggle);
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isDriverOnBreak", true));
        assertEquals("AVAILABLE", server.find("users", "username", "driver1").get("driverStatus").getAsString());
        assertEquals(home.getString(R.string.on_break_label_on), text(home, R.id.home_screen_break_toggle_text));
    }

    @Test
    public void breakSwitchGoesBackWhenTheServerCannotBeReached() throws Exception {
        signInDriver("driver1");
        ContentActivity home = openHome();
        Switch toggle = home.findViewById(R.id.home_screen_break_toggle);
        // The stub server stops only after home has opened, so the sign-in and the screen's
        // start-up calls succeed and only the status change fails.
        server.stop();

        press(toggle);
        waitFor(() -> home.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
        // On failure the switch must go back to checked and the flag must stay false; both are
        // checked after the error toast appears.
        assertTrue(toggle.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isDriverOnBreak", false));
    }

    @Test
    public void termsPopupShowsTheDocumentsAndAcceptSubmitsThem() throws Exception {
        // terms1 has pending documents, so the stored login info asks for the document popup
        // before home opens.
        signInDriver("terms1");
        assertTrue(AppPreferences.getLoginInfo(app).isShowDocumentPopup());
        ContentActivity home = openHome();

        // The popup appears only after its documents load, so the wait checks for a dialog showing
        // a document title and not just for any dialog.
        waitFor(() -> latestDialog() != null && shows(latestDialog().getWindow().getDecorView(), "Driver code of conduct"));
        AlertDialog popup = latestDialog();
        assertTrue(shows(popup.getWindow().getDecorView(), "Terms of service"));
        Button accept = popup.findViewById(R.id.locationDialogBtnOk);
        assertEquals(home.getString(R.string.accept_cap), accept.getText().toString());
        // Accepting submits the documents, closes the popup and clears the popup flag. The server
        // must then hold no pending documents, and its first answer must list both document ids in
        // order.
        accept.performClick();

        waitFor(() -> !AppPreferences.getLoginInfo(app).isShowDocumentPopup());
        assertFalse(popup.isShowing());
        assertEquals(0, server.find("users", "username", "terms1").getAsJsonArray("pendingDocuments").size());
        assertEquals("[7101,7102]", server.array("termsAnswers").get(0).getAsJsonObject().get("documentIdList").toString());
    }

    @Test
    public void theThreeIconsOpenTheServiceCentreContactsAndMyProfile() throws Exception {
        signInDriver("driver1");
        ContentActivity home = openHome();

        // The service icon starts a separate activity. The contact and profile icons instead swap
        // the fragment inside har_frag_container and change the action-bar title.
        byDescription(home, R.string.abs_title_service).performClick();
        assertEquals(CenterServiceActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        byDescription(home, R.string.abs_title_contact).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.har_frag_container) instanceof com.peldetra.hexalitepa.ui.contact.NewContactFragment);
        assertEquals(home.getString(R.string.title_activity_contact), home.getSupportActionBar().getTitle().toString());

        // Back pops the contacts fragment, and the test waits for HomeContentFragment because the
        // header icons are tapped from the home content.
        home.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.har_frag_container) instanceof HomeContentFragment);
        byDescription(home, R.string.abs_title_profile).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.har_frag_container) instanceof ProfileFragment);
        assertEquals(home.getString(R.string.nav_my_profile), home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void myProfileShowsTheUserAndLogoutEndsTheSessionAndReturnsToLogin() throws Exception {
        signInDriver("driver1");
        ContentActivity home = openHome();
        // Alarms are already scheduled once home is open; checking this before logout gives the
        // later empty check its meaning.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
        byDescription(home, R.string.abs_title_profile).performClick();

        waitFor(() -> "+1-555-0101".equals(text(home, R.id.profile_phone_number)));
        assertTrue(text(home, R.id.user_alias).endsWith("Driver Dana"));
        assertFalse(text(home, R.id.login_time).isEmpty());
        assertFalse(text(home, R.id.login_date).isEmpty());

        home.findViewById(R.id.logout_button).performClick();
        waitFor(() -> latestDialog() != null && home.getString(R.string.logout_confirm).equals(message(latestDialog())));
        // Logout runs only after the confirm dialog's positive button. Afterwards the selector
        // starts, home finishes, the server marks the driver UNAVAILABLE, login info and the truck
        // flag are cleared, and every alarm is cancelled.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent selector = nextStarted(home);
        assertEquals(SelectorActivity.class.getName(), selector.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("UNAVAILABLE", server.find("users", "username", "driver1").get("driverStatus").getAsString());
        assertNull(AppPreferences.getLoginInfo(app));
        assertFalse(AppPreferences.hasAssignedTruck(app));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // With the login info gone, the selector sends the user on to the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(launch(selector)).getComponent().getClassName());
    }

    @Test
    public void contactsShowTheDriverNumbersAndATapStartsACall() throws Exception {
        signInDriver("driver1");
        ContentActivity home = openHome();
        byDescription(home, R.string.abs_title_contact).performClick();
        waitFor(() -> shows(home, "Driver support"));
        // Each contact_driver entry is split on its first comma, and only the part before it is
        // expected on screen.
        String[] entries = home.getResources().getStringArray(R.array.contact_driver);
        for (String entry : entries) {
            assertTrue(shows(home, entry.split(",")[0]));
        }
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, "Driver support", View.FIND_VIEWS_WITH_TEXT);
        // Tapping the first view whose text matches opens a confirmation dialog, and the dial
        // intent is started only from its positive button.
        found.get(0).performClick();

        // This confirmation is a platform AlertDialog, so it is cast here directly instead of
        // through latestDialog.
        android.app.AlertDialog call = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = nextStarted(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI carrying the support entry's number is expected, which only
        // fills in the dialer.
        assertEquals("tel:+1-555-0102", dial.getDataString());
    }

    @Test
    public void staffSeeTheirContactsAndTheirPhoneFromUserInfo() throws Exception {
        // Plain signIn stores neither a case nor a profile, as a staff user has neither. For this
        // user the break switch is GONE.
        signIn("desk1");
        ContentActivity home = openHome();
        assertEquals(View.GONE, home.findViewById(R.id.home_screen_break_toggle).getVisibility());

        byDescription(home, R.string.abs_title_profile).performClick();
        waitFor(() -> "+1-555-0601".equals(text(home, R.id.profile_phone_number)));
        // For staff the profile phone comes from a user/info request, which the server must have
        // seen.
        assertNotNull(server.last("GET", "user/info"));

        home.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.har_frag_container) instanceof HomeContentFragment);
        byDescription(home, R.string.abs_title_contact).performClick();
        waitFor(() -> shows(home, "Operations desk"));
        // The staff contact list replaces the driver entries rather than adding to them.
        assertFalse(shows(home, "Driver support"));
    }

    @Test
    public void aboutShowsTheVersionAndTheQaScreenCompletesTheCase() throws Exception {
        signInDriver("driver1");
        ContentActivity home = openHome();

        shadowOf(home).clickMenuItem(R.id.action_about);
        // The About dialog message starts with the product name, a blank line, the internal
        // version label and 5.2.0; anything after that is not checked.
        assertTrue(message(latestDialog()).startsWith("Acme Roadside Assistance\n\n" + home.getString(R.string.version_internal) + " 5.2.0"));

        shadowOf(home).clickMenuItem(R.id.action_debug);
        // The QA screen completes whatever case id is typed in. The stub case must turn COMPLETED,
        // and the v4 completeCase request must carry the id.
        DebugActivity debug = launch(nextStarted(home));
        ((TextView) debug.findViewById(R.id.case_id)).setText("1001");
        debug.findViewById(R.id.submit_complete_case).performClick();
        waitFor(() -> "COMPLETED".equals(server.find("cases", "caseId", "1001").get("caseStatus").getAsString()));
        assertEquals("1001", server.last("POST", "v4/driver/completeCase").json().get("caseId").getAsString());
    }
}
