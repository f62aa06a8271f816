package com.peldetra.hexalitepa.services;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.AppTestBase;
import com.peldetra.hexalitepa.database.DatabaseHelper;
import com.peldetra.hexalitepa.location.LocationProvider;
import com.peldetra.hexalitepa.notification.JPushBoardcastReciever;
import com.peldetra.hexalitepa.receiver.WifiDetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests of the background work (position reports, services, alarms, pushes). Each test is a fresh
 * app process: the process-wide state of this area (singletons, the provider state, the ringing
 * sound) starts empty, as it does when Android starts the app.
 */
public abstract class BackgroundTestBase extends AppTestBase {

    /** The services running in this process, as the system keeps them. */
    private final Map<Class<?>, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private int startId;

    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(LocationProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ProviderLocationService.class, "objectSaveUpdateLocation", null);
        ReflectionHelpers.setStaticField(WifiDetector.class, "firstAppLaunch", true);
        ReflectionHelpers.setStaticField(WifiDetector.class, "wifiUploadCalledAlready", false);
        JPushBoardcastReciever.stopNotificationSound();
        // the device can play the app's sounds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void endServices() {
        for (ServiceController<? extends Service> service : running.values()) {
            service.destroy();
        }
        running.clear();
    }

    /**
     * The system's side of startService/stopService/stopSelf: runs each service the app started
     * (created once, then one start command a start) and ends the ones stopped.
     */
    @SuppressWarnings("unchecked")
    protected void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> service = running.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                running.put(type, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = running.remove(Class.forName(intent.getComponent().getClassName()));
            if (service != null) {
                service.destroy();
            }
        }
        running.values().removeIf(service -> {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                return true;
            }
            return false;
        });
    }

    /**
     * The system's side of bindService for a service: it is created if it is not running (as
     * BIND_AUTO_CREATE does) and its binder is what the app's connection receives.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Service> T bindable(Class<T> type) {
        ServiceController<? extends Service> service = running.get(type);
        Intent intent = new Intent(app, type);
        if (service == null) {
            service = Robolectric.buildService(type, intent).create();
            running.put(type, service);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.get().onBind(intent));
        return (T) service.get();
    }

    /** Runs the main looper for a while (for what must NOT happen). */
    protected static void idleFor(long millis) {
        try {
            waitFor(() -> false, millis);
        } catch (AssertionError expected) {
            // the time is up
        }
    }

    /** The running instance of a service, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends Service> T running(Class<T> type) {
        ServiceController<? extends Service> service = running.get(type);
        return service == null ? null : (T) service.get();
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm whose intent names the component, or null. */
    protected ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> component) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(component.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the component's alarm as AlarmManager does at its time, then lets the system run what it started. */
    protected void fireAlarm(Class<?> component) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(component);
        if (alarm == null) {
            throw new AssertionError("no alarm for " + component.getSimpleName());
        }
        alarms().fireAlarm(alarm);
        waitFor(() -> true);
        runServices();
    }

    /** A GPS fix as the device gives it. */
    protected static AMapLocation fix(double latitude, double longitude, String adCode, String address) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAdCode(adCode);
        fix.setAddress(address);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }
}
