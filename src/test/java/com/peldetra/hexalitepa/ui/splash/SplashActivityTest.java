/*
 * Each test sets up the stub server (version file, case list, token lifetime) and local state
 * (session, preferences, Realm uploads). It then launches SplashActivity with permissions granted
 * and follows the intents it starts or the dialogs it shows. The helpers prepare state and read
 * outcomes: the class name of a started screen, the text of an androidx message dialog, or the
 * platform dialog of a tagged DialogFragment. The tests cover the route to login or home, update,
 * beta and rollback offers, failed version fetches that end the launch, and cancelled cases whose
 * photos still wait on the phone.
 */
package com.peldetra.hexalitepa.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.AppTestBase;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.baseui.SelectorActivity;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.entity.upload.CaseUpload;
import com.peldetra.hexalitepa.entity.upload.PictureGroup;
import com.peldetra.hexalitepa.services.ProviderLocationService;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.ui.login.LoginActivity;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ProviderProfileVO;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launch from SplashActivity against the stub server: client token, version file, stored
 * session, case list, and the screen or dialog each outcome leads to.
 */
public class SplashActivityTest extends AppTestBase {

    /** Launches the splash as a user who has already allowed the permissions it asks for. */
    private SplashActivity launchSplash() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() drives the activity through create, start and resume, so the splash has begun
        // its network work when this returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** A driver as login and the profile and truck steps leave one: session, provider profile, truck. */
    private void signInDriverWithTruck() throws Exception {
        signIn("driver1");
        // An empty profile object is enough to count as a saved provider profile here.
        AppPreferences.saveProviderInfo(app, new ProviderProfileVO());
        AppPreferences.setAssignedTruck(app, true);
    }

    private JsonObject version() {
        // Tests change this object in place before a launch to alter the version file the splash
        // reads.
        return server.state().getAsJsonObject("version");
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The message dialog (MessageDialog) that appears, waiting for it. */
    private static androidx.appcompat.app.AlertDialog messageDialog() {
        // Only androidx AlertDialogs match, so the platform AlertDialogs of the update offers are
        // not taken for a message dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The dialog of a DialogFragment the splash shows under the tag, once it is resumed. */
    private static AlertDialog fragmentDialog(SplashActivity splash, String tag) {
        // Waits until the fragment exists and is resumed; before that it may be missing or not yet
        // have a shown dialog.
        waitFor(() -> {
            DialogFragment f = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed();
        });
        return (AlertDialog) ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void launchWithoutSessionOpensLogin() throws Exception {
        SplashActivity splash = launchSplash();
        // The splash itself never opens login or home; its first started intent is the selector.
        Intent selector = nextStarted(splash);

        assertEquals(SelectorActivity.class.getName(), screen(selector));
        // An app-level client_credentials token is fetched even with no user signed in, but
        // without a session no case list is requested.
        assertEquals("client_credentials", server.last("POST", "oauth/token").form().get("grant_type"));
        assertNotNull(server.last("GET", "version.json"));
        assertNull(server.last("GET", "v3/driver/cases"));
        assertEquals(LoginActivity.class.getName(), screen(nextStarted(launch(selector))));
    }

    @Test
    public void launchWithDriverSessionResumesCaseAndRoutesByTokenExpiry() throws Exception {
        signInDriverWithTruck();
        // Set to AVAILABLE beforehand, so reading ON_CASE afterwards shows the splash changed it
        // because of the resumed case.
        ProviderLocationService.setDriverStatus(DriverStatus.AVAILABLE);
        SplashActivity splash = launchSplash();
        Intent selector = nextStarted(splash);

        assertEquals(AppPreferences.getLoginDisplayName(app), server.last("GET", "v3/driver/cases").header("Authorization"));
        assertTrue(AppPreferences.hasInProgress(app));
        // Case 1001 from the server, stored as the case in progress under its number C-1001.
        assertEquals("C-1001", AppPreferences.getIncidentCase(app).getCaseNumber());
        assertEquals(DriverStatus.ON_CASE, ProviderLocationService.getDriverStatus());
        assertEquals(ContentActivity.class.getName(), screen(nextStarted(launch(selector))));

        // the same driver whose token has run out goes to the login screen
        server.state().addProperty("tokenLifetime", -60);
        signIn("driver1");
        assertEquals(LoginActivity.class.getName(), screen(nextStarted(launch(selector))));
    }

    @Test
    public void optionalAndForcedUpdates() throws Exception {
        // optional: OK opens the download address, Cancel goes on to the selector
        version().addProperty("recommended_version", "5.3.0");
        SplashActivity splash = launchSplash();
        // Update offers are platform AlertDialogs, found through ShadowAlertDialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download address arrives as the data of the started intent.
        assertEquals("https://downloads.example/hexalite.apk", nextStarted(splash).getDataString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(SelectorActivity.class.getName(), screen(nextStarted(splash)));

        // forced: no Cancel, and the dialog stays after OK opens the address
        version().addProperty("force_version", "5.3.0");
        // Clears the first launch's dialog so the wait below cannot pass on it.
        ShadowAlertDialog.reset();
        SplashActivity forced = launchSplash();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("https://downloads.example/hexalite.apk", nextStarted(forced).getDataString());
        assertTrue(update.isShowing());
        // OK may open only the download; the selector must not follow, so the launch stays
        // blocked.
        assertNull(shadowOf(forced).getNextStartedActivity());
    }

    @Test
    public void betaOfferToListedDriverAndRollbackOffer() throws Exception {
        // beta: only a driver on the list is offered it; Update opens the beta build, the dialog stays
        JsonObject beta = version().getAsJsonObject("beta");
        beta.addProperty("enable", true);
        // The beta list holds driver ids as strings; the signed-in driver1 has to be on it for the
        // offer to show.
        JsonArray drivers = new JsonArray();
        drivers.add("101");
        beta.add("driverIds", drivers);
        signInDriverWithTruck();
        SplashActivity splash = launchSplash();
        AlertDialog offer = fragmentDialog(splash, "new_beta_dialog");
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("https://downloads.example/hexalite-beta.apk", nextStarted(splash).getDataString());
        // Unlike the optional update, Update here opens the beta build and leaves the offer
        // showing.
        assertTrue(offer.isShowing());

        // rollback: Download opens the previous build, Confirm goes on with the launch
        beta.addProperty("rollback", true);
        SplashActivity rolledBack = launchSplash();
        AlertDialog rollback = fragmentDialog(rolledBack, "rollback_dialog");
        // Neutral is Download and opens the regular build; positive is Confirm and goes on to the
        // selector.
        rollback.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("https://downloads.example/hexalite.apk", nextStarted(rolledBack).getDataString());
        rollback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SelectorActivity.class.getName(), screen(nextStarted(rolledBack)));
    }

    @Test
    public void unreachableFailingOrUnreadableVersionEndsTheLaunch() throws Exception {
        // Nothing answers on port 1, so the version request fails to connect and gives the "failed
        // to get update info" message.
        RestServiceFactory.setBaseUrl("http://127.0.0.1:1/");
        assertErrorDialogEndsLaunch(R.string.dialog_message_failed_to_get_update_info);

        // The real address is restored before the next cases.
        RestServiceFactory.setBaseUrl(server.url());
        // With the server answering 503, the message is "failed to connect to server" instead.
        server.state().addProperty("versionStatus", 503);
        assertErrorDialogEndsLaunch(R.string.dialog_message_failed_to_connect_to_server);

        server.state().remove("versionStatus");
        // A leading "v" makes the version unreadable, which gives the "failed to update app"
        // message.
        version().addProperty("recommended_version", "v5.3.0");
        assertErrorDialogEndsLaunch(R.string.dialog_message_failed_to_update_app);
    }

    @Test
    public void theInstalledVersionIsComparedWithTheServersOne() throws Exception {
        // Installed 5.10.0 against offered 5.3.0 must count as newer (10 > 3 in the second part),
        // so there is no dialog. Compared as plain strings, "5.10.0" would sort before "5.3.0".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "5.10.0";
        version().addProperty("recommended_version", "5.3.0");
        SplashActivity splash = launchSplash();

        assertEquals(SelectorActivity.class.getName(), screen(nextStarted(splash)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    private void assertErrorDialogEndsLaunch(int message) {
        // Clears earlier dialogs so messageDialog waits for this launch's own.
        ShadowDialog.reset();
        SplashActivity splash = launchSplash();
        androidx.appcompat.app.AlertDialog dialog = messageDialog();
        assertEquals(app.getString(message), messageOf(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the error dialog ends the launch by finishing the splash.
        waitFor(splash::isFinishing);
    }

    @Test
    public void cancelledCaseWaitingForPhotosOpensPhotoFlow() throws Exception {
        assertCancelledCaseOpensPhotoFlow(1001);
    }

    @Test
    public void ofTwoCancelledCasesTheOneWhosePhotosWaitIsShown() throws Exception {
        // Both 1001 and 1002 are marked cancelled with media pending, but only 1002 gets a photo
        // group in Realm below. The dialog must name C-1002, not the first case.
        server.find("cases", "caseId", "1001").addProperty("caseCategory", "CANCELLED_PENDING_MEDIA_UPLOAD");
        assertCancelledCaseOpensPhotoFlow(1002);
    }

    /** The case is cancelled with its photos waiting on the phone; the splash offers and opens its photo flow. */
    private void assertCancelledCaseOpensPhotoFlow(int caseId) throws Exception {
        server.find("cases", "caseId", "" + caseId).addProperty("caseCategory", "CANCELLED_PENDING_MEDIA_UPLOAD");
        // try-with-resources closes the Realm instance after the transaction.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                // The group's key is the case id plus "-cancellation", e.g. "1002-cancellation".
                // It is attached to a CaseUpload keyed by the case id as a string.
                PictureGroup group = r.createObject(PictureGroup.class, caseId + "-cancellation");
                group.realmSet$requestStatus("CANCELLED_BY_AGA");
                r.createObject(CaseUpload.class, "" + caseId).getGroups().add(group);
            });
        }
        signInDriverWithTruck();
        SplashActivity splash = launchSplash();
        androidx.appcompat.app.AlertDialog dialog = messageDialog();
        // The message is formatted with the case number, "C-" plus the id.
        assertEquals(app.getString(R.string.dialog_message_jobCancelledTakePhoto, "C-" + caseId), messageOf(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent photos = nextStarted(splash);
        assertEquals(BaseCaseUIFlowActivity.class.getName(), screen(photos));
        // -1 is only the default, so a missing photoType extra fails against the cancelled status
        // type.
        assertEquals(CaseStatus.CanceledStatus.getType(), photos.getIntExtra("photoType", -1));
        IncidentCaseVO cancelled = photos.getParcelableExtra("incidentCaseVO");
        assertEquals(caseId, cancelled.getCaseId());
    }
}
