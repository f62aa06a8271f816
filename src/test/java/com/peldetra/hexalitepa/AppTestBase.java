package com.peldetra.hexalitepa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;
import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.api.DriverService;
import com.peldetra.hexalitepa.api.DriverRemoteApi;
import com.peldetra.hexalitepa.api.GrantType;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.network.Environment;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.services.FetchRouteUpdateMonitoringService;
import com.peldetra.hexalitepa.services.ProviderLocationService;
import com.peldetra.hexalitepa.services.ServiceProxy;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelTransform;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.vo.LoginSession;
import com.peldetra.hexalitepa.vo.ProviderProfileVO;

import java.util.HashMap;
import java.util.List;

import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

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

    private boolean locationServicesBound;
    private ServiceController<ProviderLocationService> locationService;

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

    /**
     * Each test is a new app process: the location services a test ran end, and the process-wide
     * state a test leaves behind starts empty (ServiceProxy's bound services, EventBus's
     * subscribers, home's foreground flag, Material's snackbar queue, whose timeouts die with a
     * test's looper, and the last GPS fix).
     */
    @Before
    @After
    public void newProcess() throws Exception {
        if (locationServicesBound) {
            ServiceProxy.unbindServices(app);
            locationServicesBound = false;
        }
        if (locationService != null) {
            locationService.destroy();
            locationService = null;
        }
        ReflectionHelpers.setStaticField(ServiceProxy.class, "providerLocationService", null);
        ReflectionHelpers.setStaticField(ServiceProxy.class, "fetchRouteUpdateMonitoringService", null);
        ServiceProxy.onServiceListener = null;
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ContentActivity.isForgound = false;
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"),
                "snackbarManager", null);
        ProviderLocationManager.LAST_LOCATION = null;
        AMapLocationClient.clearFix();
    }

    /**
     * The system's side of ServiceProxy.bindServices: binding the app's two location services
     * hands over the binders of running services (none bound yet, as in a new process). They are
     * unbound when the test ends.
     */
    protected void bindLocationServices() {
        servesBinding(Robolectric.buildService(ProviderLocationService.class).create().get());
        servesBinding(Robolectric.buildService(FetchRouteUpdateMonitoringService.class).create().get());
        locationServicesBound = true;
    }

    private void servesBinding(Service service) {
        ComponentName name = new ComponentName(app, service.getClass());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service.getClass()), name, service.onBind(null));
    }

    /** A GPS fix, as the device hands it to the app's running location service. */
    protected void fixAt(double latitude, double longitude) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setCity("Springfield");
        fix.setDistrict("Centre");
        fix.setProvince("North");
        fix.setAddress("1 Main Street, Springfield");
        if (locationService == null) {
            locationService = Robolectric.buildService(ProviderLocationService.class).create();
        }
        AMapLocationClient.deliverFix(fix);
        waitFor(() -> true);
    }

    /** The app's process as the system reports it: in front of the user, or in the background. */
    protected void appInForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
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

    /** The driver's profile as the profile step stores it (read from the server), with a truck. */
    protected ProviderProfileVO storeProfile() throws Exception {
        ProviderProfileVO profile = RestServiceFactory.create2(DriverRemoteApi.class)
                .getDriver(AppPreferences.getLoginDisplayName(app)).execute().body();
        AppPreferences.saveProviderInfo(app, profile);
        AppPreferences.setAssignedTruck(app, true);
        return profile;
    }

    /** The case as the case list reads it from the server and stores it as the current case. */
    protected CaseResponse fetchCase(int caseId) throws Exception {
        CaseResponse response = RestServiceFactory.parseBody(CaseResponse.class,
                RestServiceFactory.create2(CaseListService.class)
                        .getCaseDetail(AppPreferences.getLoginDisplayName(app), caseId).execute().body());
        IncidentCaseHelper.saveIncidentCase(app, CaseViewModelTransform.toIncidentCaseVO(response));
        return response;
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

    /** The visible texts of a view tree, joined with "|". */
    protected static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
