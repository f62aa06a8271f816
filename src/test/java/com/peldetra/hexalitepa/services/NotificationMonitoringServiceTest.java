package com.peldetra.hexalitepa.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * NotificationMonitoringService, started by its start receiver: it pulls the push history from the
 * server and hands each push it has not kept yet to the app's push receiver.
 */
public class NotificationMonitoringServiceTest extends BackgroundTestBase {

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private long pulls() {
        return server.received().stream().filter(r -> r.path.endsWith("driver/notifications")).count();
    }

    private void startMonitor() throws Exception {
        long before = pulls();
        app.sendBroadcast(new Intent(app, NotificationServiceStartReceiver.class));
        waitFor(() -> true);
        runServices();
        waitFor(() -> pulls() == before + 1);
        idleFor(300);
    }

    @Test
    public void newPushesOfTheHistoryReachTheReceiverOnce() throws Exception {
        signIn("driver1");
        storeProfile();
        startMonitor();

        // both pushes are kept; only the one for this driver is shown
        assertEquals(1, DatabaseHelper.getInstance(app).findByJobId("6101").size());
        assertEquals(1, DatabaseHelper.getInstance(app).findByJobId("6102").size());
        assertEquals(1, notifications().size());
        Notification shown = notifications().getNotification(1002);
        assertEquals(1002, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("KEY_CASE_ID", -1));

        // the next pull: what is already kept is skipped, a new push is shown
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        JsonObject cancelled = server.array("notifications").get(0).getAsJsonObject().deepCopy();
        cancelled.addProperty("messageId", "6103");
        cancelled.addProperty("notificationType", "CancelJob");
        cancelled.addProperty("caseStatus", "CANCELLED_BY_CLIENT");
        cancelled.addProperty("caseId", 1001);
        cancelled.addProperty("caseNo", "C-1001");
        server.array("notifications").add(cancelled);
        startMonitor();

        assertEquals(2, DatabaseHelper.getInstance(app).findByJobId("6101").size());
        assertEquals(1, notifications().size());
        assertNotNull(notifications().getNotification(1001));
    }
}
