/*
 * Drives the app's push receiver end to end under Robolectric. Each test builds a JPush payload as
 * JSON, delivers it, then checks three results together: the push-history row in DatabaseHelper,
 * the notification posted through the shadowed NotificationManager, and the dialog or activity
 * start on the open home screen. Setup signs driver1 in, stores the profile and opens
 * ContentActivity, so pushes arrive with the home screen open. Helpers read what a tap would start
 * from a notification's content PendingIntent and drain the queue of started activities. The fake
 * `server` records requests and holds alert data that tests inspect.
 */
package com.peldetra.hexalitepa.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.lanvoria.hexalite.presentation.screens.messages.detail.MessageDetailActivity;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.baseui.SelectorActivity;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.database.DatabaseHelper;
import com.peldetra.hexalitepa.services.BackgroundTestBase;
import com.peldetra.hexalitepa.services.ProviderLocationService;
import com.peldetra.hexalitepa.ui.centerservice.CenterServiceActivity;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.vo.PushHistoryTransactionVO;
import com.peldetra.hexalitepa.vo.PushPayLoadVO.NotificationType;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * A push arriving while the driver is on the home screen: JPush hands its NOTIFICATION_RECEIVED
 * intent to the app's receiver, which keeps it in the push history, shows it as a notification and
 * posts it to the open screen.
 */
public class PushNotificationTest extends BackgroundTestBase {

    private ContentActivity home;

    @Before
    public void driverOnHome() throws Exception {
        signIn("driver1");
        storeProfile();
        // the phone rings aloud
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Ring-stream volume 5 with flags 0, so the ringer is not silent when the new-job test
        // expects the receiver's MediaPlayer to reach STARTED.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // setup() takes the activity through create, start and resume, so the home screen is
        // resumed when the pushes arrive.
        home = Robolectric.buildActivity(ContentActivity.class).setup().get();
        // An always-true wait, so it returns as soon as waitFor first checks the condition.
        waitFor(() -> true);
    }

    /** The push's custom fields as the server sends them through JPush. */
    private static JsonObject payload(int type, int caseId, String jobId, String caseStatus) {
        // Every field goes in as a string except caseId, which is a JSON number. alertType is
        // fixed at "1" and driverId at "101", which the tests treat as the signed-in driver: a tap
        // carries "101", and a push with "301" shows nothing.
        JsonObject p = new JsonObject();
        p.addProperty("alertType", "1");
        p.addProperty("notificationType", String.valueOf(type));
        // id and jobId both take jobId, and the push history is looked up by jobId.
        p.addProperty("id", jobId);
        p.addProperty("jobId", jobId);
        p.addProperty("caseStatus", caseStatus);
        p.addProperty("driverId", "101");
        p.addProperty("caseId", caseId);
        // Derived from the case id, e.g. 1002 gives "C-1002", which the title "Case no. C-1002"
        // and the dialog texts echo.
        p.addProperty("caseNumber", "C-" + caseId);
        return p;
    }

    private void push(JsonObject payload) {
        // The payload travels as its JSON string in the last argument. Shown titles and texts
        // differ from "Hexalite" and "push", so what is shown comes from that JSON.
        JPushInterface.deliverNotification(app, "Hexalite", "push", payload.toString());
        waitFor(() -> true);
    }

    /**
     * Looked up anew on each call, so it reflects what has been posted so far; the tests fetch
     * notifications by the case id, used as the notification id.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Intent tapTarget(Notification notification) {
        // The intent saved in the notification's content PendingIntent, which is the activity a
        // tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static String rawSound(Context context) {
        // Resource URI built from the package name and the numeric raw resource id, the form the
        // generalNotifs channel's sound is compared against.
        return "android.resource://" + context.getPackageName() + "/" + R.raw.new_job_notification;
    }

    /** The dialog the open screen shows last. */
    private static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the platform id of the message view inside the AlertDialog
        // layout.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String title(AlertDialog dialog) {
        // The title view uses the appcompat alertTitle id, not a platform id like the message.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private AlertDialog confirmLatestDialog() {
        AlertDialog dialog = shownDialog();
        // The wait after the click lets the positive handler's follow-up run, so callers can check
        // server calls and started activities.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        return dialog;
    }

    private Intent nextStartedOf(Class<?> type) {
        Intent next;
        // Consumes started intents until one names the class, so intents before the match are gone
        // for later calls. Intents without a component are skipped, and null means none matched.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void aNewCaseIsKeptShownWithItsSoundAndItsTapOpensTheCase() throws Exception {
        push(payload(NotificationType.NewJob.getNotificationType(), 1002, "6201", "ASSIGNED_TO_DRIVER"));

        // One history row for job 6201, typed NewJob.
        List<PushHistoryTransactionVO> history = DatabaseHelper.getInstance(app).findByJobId("6201");
        assertEquals(1, history.size());
        assertEquals(NotificationType.NewJob, history.get(0).getNotificationType());

        // Notification id 1002 is the case id.
        Notification shown = notifications().getNotification(1002);
        assertEquals("Case no. C-1002", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have a new job.", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("generalNotifs", shown.getChannelId());
        assertEquals(Uri.parse(rawSound(app)), ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("generalNotifs").getSound());
        // The player is a static field on the receiver, read by reflection; STARTED shows the
        // receiver began playing when the push arrived.
        MediaPlayer ring = ReflectionHelpers.getStaticField(JPushBoardcastReciever.class, "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ring).getState());

        Intent tap = tapTarget(shown);
        assertEquals(SelectorActivity.class.getName(), tap.getComponent().getClassName());
        // The tap carries the case id, driver id, case number and type as flat extras to
        // SelectorActivity.
        assertEquals(1002, tap.getIntExtra("KEY_CASE_ID", -1));
        assertEquals("101", tap.getStringExtra("KEY_DRIVER_ID"));
        assertEquals("C-1002", tap.getStringExtra("KEY_CASE_NUMBER"));
        assertEquals(NotificationType.NewJob, tap.getSerializableExtra("notificationType"));

        // the tap stops the ring and opens the home with the case
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, tap).setup().get();
        // END is the MediaPlayer state after release, so opening the selector from the tap
        // released the player rather than pausing it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
        // The selector forwards to ContentActivity and renames the driver extra from KEY_DRIVER_ID
        // to driverId. It also sets openFromPushNotificationCenter.
        Intent opened = nextStartedOf(ContentActivity.class);
        assertEquals(1002, opened.getIntExtra("KEY_CASE_ID", -1));
        assertEquals("101", opened.getStringExtra("driverId"));
        assertTrue(opened.getBooleanExtra("openFromPushNotificationCenter", false));
    }

    @Test
    public void aCancelledCaseFreesTheDriverAndOpensTheCancellationPhotos() throws Exception {
        // The driver starts ON_CASE, so the change to AVAILABLE shows the cancellation freed them.
        ProviderLocationService.setDriverStatus(DriverStatus.ON_CASE);
        push(payload(NotificationType.CancelJob.getNotificationType(), 1001, "6202", "CANCELLED_BY_CLIENT"));

        assertEquals(1, DatabaseHelper.getInstance(app).findByJobId("6202").size());
        assertEquals("The job was cancelled because it was not accepted in time.",
                notifications().getNotification(1001).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(DriverStatus.AVAILABLE, ProviderLocationService.getDriverStatus());
        assertEquals("Case C-1001 has been cancelled.", message(shownDialog()));

        // Confirming the dialog opens BaseCaseUIFlowActivity with caseId and photoType set to the
        // cancelled status's type. It also leaves no notification posted.
        confirmLatestDialog();
        Intent photos = nextStartedOf(BaseCaseUIFlowActivity.class);
        assertEquals(1001, photos.getIntExtra("caseId", -1));
        assertEquals(CaseStatus.CanceledStatus.getType(), photos.getIntExtra("photoType", -1));
        assertEquals(0, notifications().size());
    }

    @Test
    public void aReassignedOrDispatcherCancelledCaseFreesTheDriverAndOpensTheServiceCentre() throws Exception {
        ProviderLocationService.setDriverStatus(DriverStatus.ON_CASE);
        // CanceledByReassign and DispatcherCancelJob both carry CANCELLED_BY_AGA and both lead to
        // CenterServiceActivity. The reassign push has its own texts, while the dispatcher one
        // reuses the cancelled wording.
        push(payload(NotificationType.CanceledByReassign.getNotificationType(), 1001, "6203", "CANCELLED_BY_AGA"));
        assertEquals(DriverStatus.AVAILABLE, ProviderLocationService.getDriverStatus());
        assertEquals("The job has been reassigned to another driver.",
                notifications().getNotification(1001).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Case C-1001 has been reassigned to another driver.", message(shownDialog()));
        confirmLatestDialog();
        assertNotNull(nextStartedOf(CenterServiceActivity.class));

        // Reset to ON_CASE so the second push is seen to free the driver again.
        ProviderLocationService.setDriverStatus(DriverStatus.ON_CASE);
        push(payload(NotificationType.DispatcherCancelJob.getNotificationType(), 1002, "6204", "CANCELLED_BY_AGA"));
        assertEquals(DriverStatus.AVAILABLE, ProviderLocationService.getDriverStatus());
        assertNotNull(notifications().getNotification(1002));
        assertEquals("Case C-1002 has been cancelled.", message(shownDialog()));
        confirmLatestDialog();
        assertNotNull(nextStartedOf(CenterServiceActivity.class));
        // Two rows across both job ids, one per push.
        assertEquals(2, DatabaseHelper.getInstance(app).findByJobId("6203").size() + DatabaseHelper.getInstance(app).findByJobId("6204").size());
    }

    @Test
    public void aCaseAlertIsAcknowledgedFromTheScreenAndFromItsTap() throws Exception {
        // the alert the server raised on the driver's case
        JsonObject raised = new JsonObject();
        // The alert as the fake server holds it, with an empty acknowledgements array that an
        // acknowledge request fills; its alertId matches the push's.
        raised.addProperty("alertId", "6305");
        raised.addProperty("caseId", 1001);
        raised.addProperty("type", "highDelayAlert");
        raised.add("acknowledgements", new com.google.gson.JsonArray());
        server.array("alerts").add(raised);
        JsonObject alert = payload(NotificationType.CaseAlert.getNotificationType(), 1001, "6205", "SERVICE_STARTED");
        // A CaseAlert push adds the alert id, the type and message in English and Chinese, and
        // isOwner to the common fields.
        alert.addProperty("alertId", "6305");
        alert.addProperty("caseAlertTypeEN", "LongDelay");
        alert.addProperty("caseAlertTypeZH", "长时间延误");
        alert.addProperty("messageEN", "The truck has not moved for 30 minutes");
        alert.addProperty("messageZH", "拖车30分钟未移动");
        alert.addProperty("isOwner", true);
        push(alert);

        Notification shown = notifications().getNotification(1001);
        // Title and text come from the EN fields.
        assertEquals("LongDelay", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The truck has not moved for 30 minutes", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapTarget(shown);
        assertEquals(SelectorActivity.class.getName(), tap.getComponent().getClassName());
        // The acknowledge flag and the alert and case ids ride on the tap, so the selector can
        // acknowledge without the dialog.
        assertTrue(tap.getBooleanExtra("KEY_ACKNOWLEDGE_ALERT_RECORD", false));
        assertEquals("6305", tap.getStringExtra("EXTRA_ALERT_ALERT_ID"));
        assertEquals(1001, tap.getIntExtra("EXTRA_ALERT_CASE_ID", -1));

        // The dialog joins type and message with ": ".
        assertEquals("LongDelay: The truck has not moved for 30 minutes", message(shownDialog()));
        confirmLatestDialog();
        // Polls until the server's alert records one acknowledgement, made as driver1.
        waitFor(() -> raised.getAsJsonArray("acknowledgements").size() == 1);
        assertEquals("driver1", raised.getAsJsonArray("acknowledgements").get(0).getAsJsonObject().get("username").getAsString());
        Intent centre = nextStartedOf(CenterServiceActivity.class);
        assertEquals(1001, centre.getIntExtra("EXTRA_ALERT_CASE_ID", -1));

        // tapping the notification later acknowledges it too
        int acknowledged = acknowledgements("6305");
        // Opening SelectorActivity with the tap intent, as the system does on a tap, sends another
        // acknowledge request.
        Robolectric.buildActivity(SelectorActivity.class, tap).setup();
        waitFor(() -> acknowledgements("6305") == acknowledged + 1);
    }

    private int acknowledgements(String alertId) {
        // Counts PUT requests whose path ends in driver/alert/<id>/acknowledge, e.g.
        // driver/alert/6305/acknowledge; other methods and ids are ignored.
        return (int) server.received().stream()
                .filter(r -> r.method.equals("PUT") && r.path.endsWith("driver/alert/" + alertId + "/acknowledge")).count();
    }

    @Test
    public void anElectronicFenceIsOnlyShownOnTheScreen() throws Exception {
        // An EnterElectronicFence push is stored in history but posts no notification; only a
        // dialog appears, with a fixed title and the EN message.
        JsonObject fence = payload(NotificationType.EnterElectronicFence.getNotificationType(), 1001, "6206", "SERVICE_STARTED");
        fence.addProperty("messageEN", "You entered the service area of case C-1001");
        fence.addProperty("messageZH", "您已进入服务区域");
        push(fence);

        assertEquals(1, DatabaseHelper.getInstance(app).findByJobId("6206").size());
        assertEquals(0, notifications().size());
        AlertDialog dialog = shownDialog();
        assertEquals("Entered the service area", title(dialog));
        assertEquals("You entered the service area of case C-1001", message(dialog));
    }

    @Test
    public void aMessageCentreDocumentOpensTheMessageFromItsTap() throws Exception {
        // caseId is removed, so this push names no case; the 0 only feeds caseNumber, which stays
        // "C-0".
        JsonObject document = payload(NotificationType.DashboardDocumentCreate.getNotificationType(), 0, "6207", "NONE");
        document.remove("caseId");
        document.addProperty("documentId", 6001);
        document.addProperty("documentType", "GENERAL");
        document.addProperty("title", "Winter tyres from December");
        document.addProperty("messageBody", "All trucks must run winter tyres from 1 December.");
        document.addProperty("importantFile", false);
        document.addProperty("documentUrl", "");
        // The app is put in the background first, which decides where the tap leads.
        appInForeground(false);
        push(document);

        // One notification, titled with the document title and a fixed text.
        List<Notification> shown = notifications().getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Winter tyres from December", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have a new message.", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // with the app in the background, the tap goes through the selector with the message
        Intent tap = tapTarget(shown.get(0));
        assertEquals(SelectorActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(NotificationType.DashboardDocumentCreate, tap.getSerializableExtra("notificationType"));
        // The document id travels inside the documentCreateInfoBundle Bundle extra, not as a flat
        // extra.
        assertEquals(6001, tap.getBundleExtra("documentCreateInfoBundle").getInt("ARGS_DOCUMENT_ID", -1));

        // with the app in front of the user, the tap opens the message itself
        appInForeground(true);
        // The same JSON is pushed again with a new jobId, documentId and title. A repeated
        // identical push is kept only once, as the last test shows.
        document.addProperty("jobId", "6213");
        document.addProperty("documentId", 6004);
        document.addProperty("title", "Depot closed on Sunday");
        push(document);
        Notification second = notifications().getAllNotifications().get(0);
        // With the app in front, the tap goes straight to MessageDetailActivity, with the document
        // id and title as flat extras.
        Intent open = tapTarget(second);
        assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(6004, open.getIntExtra("ARGS_DOCUMENT_ID", -1));
        assertEquals("Depot closed on Sunday", open.getStringExtra("ARGS_MESSAGE_TITLE"));
    }

    @Test
    public void anUnknownTypeIsTakenAsACancellation() throws Exception {
        ProviderLocationService.setDriverStatus(DriverStatus.ON_CASE);
        // Type 99 matches no NotificationType. History records it as CancelJob, and the receiver
        // acts as for a client cancellation: it posts a notification, sets AVAILABLE and shows the
        // cancelled dialog.
        push(payload(99, 1001, "6208", "CANCELLED_BY_CLIENT"));

        assertEquals(NotificationType.CancelJob, DatabaseHelper.getInstance(app).findByJobId("6208").get(0).getNotificationType());
        assertNotNull(notifications().getNotification(1001));
        assertEquals(DriverStatus.AVAILABLE, ProviderLocationService.getDriverStatus());
        assertEquals("Case C-1001 has been cancelled.", message(shownDialog()));
    }

    @Test
    public void eachCasesNotificationOpensItsOwnCase() throws Exception {
        // Two NewJob pushes for different cases get notifications keyed 1001 and 1002. Each tap
        // keeps its own case id, so the second push did not overwrite the first's extras.
        push(payload(NotificationType.NewJob.getNotificationType(), 1001, "6209", "ASSIGNED_TO_DRIVER"));
        push(payload(NotificationType.NewJob.getNotificationType(), 1002, "6210", "ASSIGNED_TO_DRIVER"));

        assertEquals(1001, tapTarget(notifications().getNotification(1001)).getIntExtra("KEY_CASE_ID", -1));
        assertEquals(1002, tapTarget(notifications().getNotification(1002)).getIntExtra("KEY_CASE_ID", -1));
    }

    @Test
    public void aRepeatedPushIsKeptOnceAndAnotherDriversPushIsOnlyKept() throws Exception {
        JsonObject newCase = payload(NotificationType.NewJob.getNotificationType(), 1002, "6211", "ASSIGNED_TO_DRIVER");
        push(newCase);
        // The identical JSON pushed a second time adds no history row for 6211.
        push(newCase);
        assertEquals(1, DatabaseHelper.getInstance(app).findByJobId("6211").size());
        // the same job in its next status is kept as well
        push(payload(NotificationType.CancelJob.getNotificationType(), 1002, "6211", "CANCELLED_BY_CLIENT"));
        assertEquals(2, DatabaseHelper.getInstance(app).findByJobId("6211").size());

        notifications().getAllNotifications();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        JsonObject other = payload(NotificationType.NewJob.getNotificationType(), 1001, "6212", "ASSIGNED_TO_DRIVER");
        // driverId 301 is not the signed-in driver's 101, so the push is kept in history but
        // nothing is posted.
        other.addProperty("driverId", "301");
        push(other);
        assertEquals(1, DatabaseHelper.getInstance(app).findByJobId("6212").size());
        assertEquals(0, notifications().size());
    }
}
