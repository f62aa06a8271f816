package com.peldetra.hexalitepa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;
import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.api.DriverService;
import com.peldetra.hexalitepa.api.GrantType;
import com.peldetra.hexalitepa.network.Environment;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.vo.LoginSession;

import java.util.HashMap;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import stubserver.StubServer;

/**
 * Runs each test in the app as Robolectric starts it (HexaliteApplication first), with the app's
 * REST base URL and version file pointed at a fresh stub server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        useDevicePlatformForRetrofit();
        app = RuntimeEnvironment.getApplication();
        server = new StubServer().start();
        RestServiceFactory.setBaseUrl(server.url());
        Environment.CHECK_VERSION_URL = server.url() + "version.json";
    }

    /**
     * Retrofit picks its platform once, from java.vm.name: on a device ("Dalvik") it delivers
     * callbacks on the main looper, on a plain JVM on OkHttp's threads. The app counts on the main
     * thread, so Retrofit is started here as on a device (OkHttp's own platform is picked first,
     * with the real VM name, as it has no Android TLS classes here).
     */
    private static synchronized void useDevicePlatformForRetrofit() throws ClassNotFoundException {
        ClassLoader loader = AppTestBase.class.getClassLoader();
        Class.forName("okhttp3.internal.platform.Platform", true, loader);
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, loader);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** App Center's crash handler ends the JVM on a stray background exception: off once the tests end. */
    @AfterClass
    public static void stopAppCenter() throws Exception {
        Crashes.setEnabled(false).get();
        AppCenter.setEnabled(false).get();
    }

    /**
     * Signs the user in as the login screen does: the password grant from the stub server through
     * the app's DriverService, the expiry computed, the session stored in the app's preferences.
     */
    protected LoginSession signIn(String username) throws Exception {
        JsonObject user = server.find("users", "username", username);
        HashMap<String, String> form = new HashMap<>();
        form.put("grant_type", GrantType.GRANT_BY_PASSWORD.toString());
        form.put("username", username);
        form.put("password", user.get("password").getAsString());
        LoginSession session = RestServiceFactory.create2(DriverService.class).requestToken(form).execute().body();
        session.computeTokenExpiry();
        AppPreferences.saveLoginInfo(app, session);
        return session;
    }

    /** Runs the main looper (where Retrofit's callbacks land) until the condition holds, up to 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10_000);
    }

    protected static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity intent the given activity started (not counting permission requests), waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        return nextStarted(activity, 10_000);
    }

    protected static Intent nextStarted(Activity activity, long millis) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            found[0] = shadowOf(activity).getNextStartedActivity();
            if (found[0] != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(found[0].getAction())) {
                found[0] = null;
            }
            return found[0] != null;
        }, millis);
        return found[0];
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
