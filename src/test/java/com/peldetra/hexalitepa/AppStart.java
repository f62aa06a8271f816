package com.peldetra.hexalitepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.peldetra.hexalitepa.ui.login.LoginActivity;
import com.peldetra.hexalitepa.ui.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: the app launched from its launcher activity against the stub server, as a user
 * would (every permission allowed), followed screen by screen until it settles; prints the
 * screen it reaches and writes a PNG of it to target/screenshots/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        allowRequestedPermissions(screen);
        for (int hop = 0; hop < 5; hop++) {
            Intent next = startedBy(screen);
            if (next == null) {
                break;
            }
            screen = launch(next);
        }
        System.out.println("The app reached: " + screen.getClass().getName());
        File png = screenshot(screen, "start");
        System.out.println("Screenshot: " + png.getPath());
        assertEquals(LoginActivity.class, screen.getClass());
    }

    /** Answers each permission request the activity makes with "Allow" for every permission. */
    static void allowRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest answered = null;
        ShadowActivity.PermissionsRequest request;
        while ((request = shadowOf(activity).getLastRequestedPermission()) != null && request != answered) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // as the system's answer does, the request is no longer pending once answered
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            answered = request;
        }
    }

    /** The next activity the screen starts within a few seconds, or null. */
    static Intent startedBy(Activity activity) {
        try {
            return nextStarted(activity, 3_000);
        } catch (AssertionError timeout) {
            return null;
        }
    }

    static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        return out;
    }
}
