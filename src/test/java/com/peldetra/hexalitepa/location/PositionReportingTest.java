/*
 * Drives position reporting end to end against the fake server. openHome signs in, grants location
 * permissions and sets up the home screen. It then runs the services the home started, fires the
 * provider service's alarm and delivers a device fix. Each test then fires AlarmReceiver's alarm
 * to run one cycle of AssistanceUpdateLocationService and reads what the server stored under
 * "geoTracks" or "dispatcherOnline". The tests cover the report's token and fields, points batched
 * while the server is stopped, shutdown on a rejected session, and a dispatcher's per-cycle online
 * call and its schedule.
 */
package com.peldetra.hexalitepa.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.PowerManager;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.services.BackgroundTestBase;
import com.peldetra.hexalitepa.services.ProviderLocationService;
import com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.vo.LoginSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Position reporting and the dispatcher heartbeat: the home screen starts
 * AssistanceUpdateLocationService, which reports and then runs again on its alarm.
 */
public class PositionReportingTest extends BackgroundTestBase {

    /** Home opened with location allowed; the services it starts run; the device has a fix. */
    private LoginSession openHome(String username) throws Exception {
        // The returned session supplies the access token that the reports' Authorization header is
        // checked against.
        LoginSession session = signIn(username);
        storeProfile();
        // the driver allowed the location permissions
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup() runs create, start and resume, which is where the home starts its services.
        // runServices then lets them run.
        Robolectric.buildActivity(ContentActivity.class).setup();
        runServices();
        // the provider service's alarm starts it; it keeps the device's fix
        fireAlarm(ProviderLocationService.class);
        // The arguments are latitude, longitude, a code and an address, as the report assertions
        // below read them back.
        AMapLocationClient.deliverFix(fix(39.9042, 116.4074, "110105", "1 Main Street, Springfield"));
        // The condition always holds, so this waitFor only gives queued work a chance to run
        // before returning.
        waitFor(() -> true);
        return session;
    }

    /**
     * The fake server's list of accepted location reports, one entry per successful POST.
     */
    private JsonArray reports() {
        return server.array("geoTracks");
    }

    @Test
    public void homeStartsReportsOfTheFixWithTheDriversTokenEachOnItsAlarm() throws Exception {
        LoginSession session = openHome("driver1");
        // the home's first cycle came before the fix; the next one, on its alarm, reports it
        assertNotNull(running(AssistanceUpdateLocationService.class));
        assertEquals(0, reports().size());
        // Firing the receiver's alarm runs one more service cycle, the first one after the fix
        // arrived.
        fireAlarm(AlarmReceiver.class);
        waitFor(() -> reports().size() == 1);
        // The header is compared ignoring case, so either spelling of the "bearer" scheme passes.
        // The token must be the signed-in session's own.
        assertTrue(("bearer " + session.getAccessToken()).equalsIgnoreCase(server.last("POST", "geotrack").header("Authorization")));

        JsonObject report = reports().get(0).getAsJsonObject();
        // 101 is the id the fake server holds for driver1; dispatcher1's id, checked later, is
        // 201.
        assertEquals(101, report.get("userId").getAsInt());
        assertEquals(1, report.getAsJsonArray("points").size());
        JsonObject point = report.getAsJsonArray("points").get(0).getAsJsonObject();
        assertEquals(39.9042, point.get("latitude").getAsDouble(), 1e-9);
        assertEquals(116.4074, point.get("longitude").getAsDouble(), 1e-9);
        // The fix carried code 110105, yet the report holds city 110100 and province 110000. This
        // checks that the service derives both ids from the fix's code rather than copying it.
        assertEquals("110100", report.get("cityId").getAsString());
        assertEquals("110000", report.get("provinceId").getAsString());
        assertEquals("1 Main Street, Springfield", report.get("address").getAsString());
        // a driver sends no dispatcher heartbeat
        assertEquals(0, server.array("dispatcherOnline").size());

        // the next cycle is on the alarm, the interval the settings give ahead
        ShadowAlarmManager.ScheduledAlarm next = alarmFor(AlarmReceiver.class);
        assertNotNull(next);
        // The next cycle is scheduled strictly in the future, not fired at once.
        assertTrue(next.triggerAtTime > System.currentTimeMillis());
        // A second fix at a different point lets the second report be told apart from the first.
        AMapLocationClient.deliverFix(fix(39.9100, 116.4200, "110105", "2 Main Street, Springfield"));
        waitFor(() -> true);
        fireAlarm(AlarmReceiver.class);
        waitFor(() -> reports().size() == 2);
        JsonObject second = reports().get(1).getAsJsonObject().getAsJsonArray("points").get(0).getAsJsonObject();
        assertEquals(39.9100, second.get("latitude").getAsDouble(), 1e-9);
        // An alarm is set again after each cycle, which keeps the loop going.
        assertNotNull(alarmFor(AlarmReceiver.class));
    }

    @Test
    public void pointsTakenOfflineAreSentAsOneBatchLater() throws Exception {
        openHome("driver1");
        fireAlarm(AlarmReceiver.class);
        waitFor(() -> reports().size() == 1);

        // With the server stopped, every send in the loop fails.
        server.stop();
        for (double latitude : new double[] {39.91, 39.92}) {
            AMapLocationClient.deliverFix(fix(latitude, 116.41, "110105", "on the road"));
            waitFor(() -> true);
            // Counting failures before the alarm lets the wait end exactly when this cycle's
            // failure is logged, giving one failed cycle per fix.
            int failures = offlineFailures();
            fireAlarm(AlarmReceiver.class);
            waitFor(() -> offlineFailures() > failures);
        }
        server.start();
        AMapLocationClient.deliverFix(fix(39.93, 116.41, "110105", "on the road"));
        waitFor(() -> true);
        fireAlarm(AlarmReceiver.class);
        waitFor(() -> reports().size() == 2);

        JsonArray batch = reports().get(1).getAsJsonObject().getAsJsonArray("points");
        // The two points kept while offline plus the new one, in the order they were taken: 39.91,
        // 39.92, 39.93.
        assertEquals(3, batch.size());
        assertEquals(39.91, batch.get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
        assertEquals(39.92, batch.get(1).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
        assertEquals(39.93, batch.get(2).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);

        // back online, the next report is a single point again
        AMapLocationClient.deliverFix(fix(39.94, 116.41, "110105", "on the road"));
        waitFor(() -> true);
        fireAlarm(AlarmReceiver.class);
        waitFor(() -> reports().size() == 3);
        // After the batch is accepted, the kept points are no longer re-sent.
        assertEquals(1, reports().get(2).getAsJsonObject().getAsJsonArray("points").size());
    }

    /** Failed sends the service logged as offline (it then keeps its points). */
    private static int offlineFailures() {
        // Each failed send logs one line under the service's tag that starts with the sending
        // method's name, so the count grows by one per failure.
        return (int) ShadowLog.getLogsForTag("AssistLocService").stream()
                .filter(log -> log.msg.startsWith("sendLocationToAssistance")).count();
    }

    @Test
    public void anExpiredTokenStopsTheLoopAndShowsTheTokenExpiredDialog() throws Exception {
        openHome("driver1");
        // the service's wake lock, taken on its first cycle and kept across cycles
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("AssistLocService", shadowOf(lock).getTag());
        assertTrue(lock.isHeld());
        server.array("sessions").remove(0); // the token is no longer valid
        fireAlarm(AlarmReceiver.class);
        // Waits until the service is gone or has stopped itself. runServices then finishes the
        // stop, so running() can return null.
        waitFor(() -> running(AssistanceUpdateLocationService.class) == null || shadowOf(running(AssistanceUpdateLocationService.class)).isStoppedBySelf());
        runServices();

        assertNull(running(AssistanceUpdateLocationService.class));
        // No pending alarm means no further cycle will run.
        assertNull(alarmFor(AlarmReceiver.class));
        // The wake lock is released on shutdown rather than left held.
        assertFalse(lock.isHeld());
        Intent dialog = shadowOf(app).getNextStartedActivity();
        // Other activities may have been started along the way, so the queue is drained until the
        // alert dialog's intent is found.
        while (dialog != null && !dialog.getComponent().getClassName().equals(HexaliteAlertDialogActivity.class.getName())) {
            dialog = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(dialog);
        // The default of -1 makes a missing extra fail instead of matching by chance.
        assertEquals(HexaliteAlertDialogActivity.DialogType.TOKEN_EXPIRED.getValue(),
                dialog.getIntExtra(HexaliteAlertDialogActivity.EXTRA_DIALOG_TYPE, -1));
        // Launching the intent makes the alert activity show its dialog.
        launch(dialog);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // No report reached the server: the cycle in openHome came before the fix, and the
        // rejected cycle sent none.
        assertEquals(0, reports().size());
    }

    @Test
    public void aDispatcherIsReportedOnlineOnEachCycle() throws Exception {
        openHome("dispatcher1");
        // A dispatcher's first cycle, started by the home screen, already reports online without
        // any alarm being fired.
        waitFor(() -> server.array("dispatcherOnline").size() == 1);
        assertEquals(201, server.array("dispatcherOnline").get(0).getAsJsonObject().get("userId").getAsInt());

        fireAlarm(AlarmReceiver.class);
        waitFor(() -> server.array("dispatcherOnline").size() == 2);
        // the schedule is the message interval of the app settings (60 s)
        long ahead = alarmFor(AlarmReceiver.class).triggerAtTime - System.currentTimeMillis();
        // A 5 s tolerance covers the time between scheduling the alarm and reading the clock here.
        assertTrue("next in " + ahead + " ms", Math.abs(ahead - 60_000) < 5_000);
    }
}
