/*
 * Checks that the ring started by a new-job push keeps playing while the case screen is open, and
 * ends once the driver accepts or declines. The @Before method signs in, sets the ring volume,
 * makes the provider location service bindable and gives it a fix. It then delivers a push for
 * case 1104 and reads the receiver's static MediaPlayer, asserting it started. openCase builds the
 * case screen from the server's case and rechecks that the ring still plays. Each test then
 * presses one button and checks that the player reached END.
 */
package com.peldetra.hexalitepa.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.services.BackgroundTestBase;
import com.peldetra.hexalitepa.services.ProviderLocationService;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelTransform;
import com.peldetra.hexalitepa.ui.driverRejectCase.DriverRejectCaseActivity;
import com.peldetra.hexalitepa.vo.PushPayLoadVO.NotificationType;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The ring of a new case goes on until the driver acts on the case from its screen. */
public class NotificationSoundTest extends BackgroundTestBase {

    /**
     * The same player instance is read once per test, so every later state check is of the ring
     * that this push started.
     */
    private MediaPlayer ring;

    @Before
    public void aNewCaseRings() throws Exception {
        signIn("stepdriver2");
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        bindable(ProviderLocationService.class);
        AMapLocationClient.deliverFix(fix(39.9301, 116.4299, "110105", "Near the case"));

        JsonObject push = new JsonObject();
        push.addProperty("alertType", "1");
        // The notification type is sent as the string form of NewJob's numeric value, since the
        // payload's fields are strings except caseId.
        push.addProperty("notificationType", String.valueOf(NotificationType.NewJob.getNotificationType()));
        push.addProperty("jobId", "6301");
        push.addProperty("caseStatus", "ASSIGNED_TO_DRIVER");
        push.addProperty("driverId", "746");
        push.addProperty("caseId", 1104);
        push.addProperty("caseNumber", "C-1104");
        // The payload travels as the notification's extra JSON, which the receiver parses to
        // decide to ring.
        JPushInterface.deliverNotification(app, "Hexalite", "push", push.toString());
        waitFor(() -> true);
        // The receiver keeps the player in a static field, which is read reflectively.
        ring = ReflectionHelpers.getStaticField(JPushBoardcastReciever.class, "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ring).getState());
    }

    /** The case screen as the case list opens it. */
    private CaseInformationActivityNew openCase(int caseId) throws Exception {
        CaseResponse response = fetchCase(caseId);
        Intent intent = new Intent(app, CaseInformationActivityNew.class);
        // The screen reads the view model and the status code as extras. Both are built from the
        // same fetched response.
        intent.putExtra("KEY_VIEW_MODEL", CaseViewModelTransform.toCaseViewModel(app, response));
        intent.putExtra("caseStatus", CaseViewModelTransform.toIncidentCaseVO(response).getCaseStatus().getCode());
        CaseInformationActivityNew screen = Robolectric.buildActivity(CaseInformationActivityNew.class, intent).setup().get();
        waitFor(() -> true);
        // Opening the case screen alone does not stop the ring.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ring).getState());
        return screen;
    }

    @Test
    public void acceptingTheCaseStopsTheRing() throws Exception {
        CaseInformationActivityNew screen = openCase(1104);
        screen.findViewById(R.id.btn_accept_and_go).performClick();
        // END is a MediaPlayer's state after release(). The wait covers the accept going through
        // the server, where the case moves to SERVICE_STARTED.
        waitFor(() -> shadowOf(ring).getState() == ShadowMediaPlayer.State.END);
        assertEquals("SERVICE_STARTED", server.find("cases", "caseId", "1104").get("caseStatus").getAsString());
    }

    @Test
    public void decliningTheCaseStopsTheRing() throws Exception {
        CaseInformationActivityNew screen = openCase(1104);
        screen.findViewById(R.id.btn_decline_case).performClick();
        // Declining first opens the screen where a reason is chosen.
        Intent reasons = nextStarted(screen);
        assertEquals(DriverRejectCaseActivity.class.getName(), reasons.getComponent().getClassName());
        Robolectric.buildActivity(DriverRejectCaseActivity.class, reasons).setup();
        // The ring has already ended once the reasons screen is set up, before any reason is
        // picked.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
    }
}
