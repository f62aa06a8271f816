package com.peldetra.hexalitepa.services.filter;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * True for a Service class when a service of that class is running in this app's process.
 */
public class ServiceCheckerImpl implements ServiceChecker {

    private final Context context;

    public ServiceCheckerImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean isRunning(Class<?> clazz) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (clazz.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
