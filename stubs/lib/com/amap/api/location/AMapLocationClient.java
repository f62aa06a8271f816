/*
 * Stand-in for AMap's location SDK class com.amap.api.location.AMapLocationClient
 * (com.amap.api:location). A real fix needs the device and AMap's servers, so this client hands its
 * listener only the fix that a test or the start gives through the static entry deliverFix(...):
 * every started client receives each fix handed in, a client started later receives the latest one
 * at once, and with no fix handed in no fix is delivered. Only the members the app calls.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    /** AMap's error code for a fix from a mock provider while mock locations are not allowed. */
    public static final int ERROR_CODE_MOCK = 15;

    private static final List<AMapLocationClient> STARTED = new ArrayList<>();
    private static AMapLocation latestFix;

    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private AMapLocation lastKnown;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    /**
     * Test/start entry: hands the device fix to every started client (on the main thread) and keeps
     * it as the latest fix, which a client started later receives first.
     */
    public static void deliverFix(AMapLocation fix) {
        List<AMapLocationClient> clients;
        synchronized (AMapLocationClient.class) {
            latestFix = fix;
            clients = new ArrayList<>(STARTED);
        }
        for (AMapLocationClient client : clients) {
            client.dispatch(fix);
        }
    }

    /** Test/start entry: forgets the latest fix (as on a device that has none yet). */
    public static synchronized void clearFix() {
        latestFix = null;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        AMapLocation fix;
        synchronized (AMapLocationClient.class) {
            if (!started) {
                started = true;
                STARTED.add(this);
            }
            fix = latestFix;
        }
        if (fix != null) {
            dispatch(fix);
        }
    }

    public void stopLocation() {
        synchronized (AMapLocationClient.class) {
            started = false;
            STARTED.remove(this);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** The last fix this client delivered, or the latest fix handed in, or null when there is none. */
    public AMapLocation getLastKnownLocation() {
        if (lastKnown != null) {
            return lastKnown;
        }
        synchronized (AMapLocationClient.class) {
            return latestFix;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void dispatch(final AMapLocation fix) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(fix);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
        }
    }

    private void deliver(AMapLocation fix) {
        if (!started) {
            return;
        }
        AMapLocation result = new AMapLocation(fix);
        if (!option.isMockEnable() && fix.isMock() && fix.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            result.setErrorCode(ERROR_CODE_MOCK);
            result.setErrorInfo("mock location is not allowed");
        }
        if (result.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            lastKnown = result;
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
        AMapLocationListener current = listener;
        if (current != null) {
            current.onLocationChanged(result);
        }
    }
}
