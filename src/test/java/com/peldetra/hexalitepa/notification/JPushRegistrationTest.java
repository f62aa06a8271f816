package com.peldetra.hexalitepa.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.services.BackgroundTestBase;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.util.AppPreferences;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The device's JPush registration id goes to the server once the driver is signed in: from the
 * home screen and from JPush's registration broadcast; a failed upload is tried again.
 */
public class JPushRegistrationTest extends BackgroundTestBase {

    private long uploads() {
        return server.received().stream().filter(r -> r.path.endsWith("driver/registerPushId")).count();
    }

    private JsonObject registration() {
        return server.array("pushRegistrations").size() == 1 ? server.array("pushRegistrations").get(0).getAsJsonObject() : null;
    }

    @Test
    public void theHomeUploadsTheIdOnceAndAgainAfterAFailure() throws Exception {
        // JPush registered the device at the app's start, before any login: nothing was sent
        waitFor(() -> true);
        assertEquals(0, uploads());

        signIn("driver1");
        storeProfile();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server.stop(); // the network is down when the home first opens
        ActivityController<ContentActivity> home = Robolectric.buildActivity(ContentActivity.class).setup();
        idleFor(500);
        server.start();
        assertEquals(0, server.array("pushRegistrations").size());

        home.pause().resume();
        waitFor(() -> registration() != null && AppPreferences.isRegisterToServer(app));
        assertEquals(101, registration().get("userId").getAsInt());
        assertEquals(JPushInterface.getRegistrationID(app), registration().get("jPushRegistrationId").getAsString());
        assertEquals("ANDROID", registration().get("phoneType").getAsString());

        // once the server has it, the home does not send it again
        home.pause().resume();
        idleFor(500);
        assertEquals(1, uploads());
    }

    @Test
    public void aRegistrationWhileSignedInIsUploadedOnce() throws Exception {
        waitFor(() -> true); // the registration at the app's start, signed out
        signIn("driver1");
        // JPush registers again (as at each start of the app)
        JPushInterface.init(app);
        waitFor(() -> registration() != null && AppPreferences.isRegisterToServer(app));
        assertEquals(JPushInterface.getRegistrationID(app), registration().get("jPushRegistrationId").getAsString());

        JPushInterface.init(app);
        idleFor(500);
        assertEquals(1, uploads());
    }
}
