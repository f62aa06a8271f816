/*
 * Keeps reporting the logged-in user's online status every 45 seconds by arming a one-shot alarm
 * that starts this service again. Each run first schedules the next alarm and then sends the
 * status through the client, so the cycle continues whether or not a send succeeds. The cycle ends
 * through cancelAlarm, which this class calls when no login session is stored, when the client is
 * null, or when the server answers 401. Both arming and cancelling build the same PendingIntent,
 * so they act on one shared alarm.
 */
package com.peldetra.hexalitepa.services.onlineProvider;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.api.DispatcherApi;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.vo.LoginSession;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineProviderService extends IntentService {

    private static final String TAG = "OnlineProviderService";

    /**
     * Seconds between runs; scheduleNextRun multiplies by 1000L, so the offset is computed in long
     * milliseconds, 45000 here.
     */
    private static final int INTERVAL_SEND_LOCATION = 45;

    OnlineProviderClient client = new OnlineProviderClientImpl(RestServiceFactory.create2(DispatcherApi.class));

    private static AlarmManager getAlarmManager() {
        return (AlarmManager) HexaliteApplication
                .getAppContext()
                .getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * setAlarm and cancelAlarm both build their PendingIntent here, so the same request code 0 and
     * target service let cancel match the alarm that set registered.
     */
    private static PendingIntent getAlarmIntent() {
        Intent intent = new Intent(HexaliteApplication.getAppContext(), OnlineProviderService.class);
        PendingIntent pendingAlarmIntent = PendingIntent.getService(
                HexaliteApplication.getAppContext(),
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return pendingAlarmIntent;
    }


    private static void scheduleNextRun() {
        Calendar calendar = Calendar.getInstance();
        // The next run is relative to now: a run at 12:00:00 arms the alarm for 12:00:45.
        calendar.setTimeInMillis(System.currentTimeMillis() + INTERVAL_SEND_LOCATION * 1000L);

        Log.v(TAG, "-- schedule service");

        setAlarm(calendar);
    }

    private void sendOnlineStatus() {

        LoginSession loginSession = AppPreferences.getLoginInfo(this);
        // Without a session or client there is nothing to report, so stop the schedule
        if (loginSession == null || client == null) {
            // This also removes the alarm that onHandleIntent armed just before, which ends the
            // cycle.
            cancelAlarm();
            return;
        }
        String loginName = AppPreferences.getLoginDisplayName(this);

        client.send(loginName, loginSession.getOAuth2User(),

                new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.d(TAG, "send online provider failure: " + t);
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A 401 Unauthorized stops the schedule; other unsuccessful codes and
                        // network failures only log or are ignored, and the next alarm still
                        // fires.
                        if (response.code() == 401) cancelAlarm();
                        else if (response.isSuccessful())
                            Log.d(TAG, "send online provider successfully");
                    }
                });
    }

    private static void setAlarm(Calendar calendar) {
        PendingIntent alarmIntent = getAlarmIntent();
        AlarmManager alarmMgr = getAlarmManager();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // From Lollipop on, setAlarmClock gives an exact alarm that also fires while the device is
        // idle; the empty activity PendingIntent only fills the show intent that the alarm info
        // requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.v(TAG, "set alarm clock alarm and allow while idle at " + formatter.format(calendar.getTime()));
            Intent alarmIntent1 = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(HexaliteApplication.getAppContext(), 0, alarmIntent1, PendingIntent.FLAG_IMMUTABLE);
            alarmMgr.setAlarmClock(
                    new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent),
                    alarmIntent
            );
        } else {
            Log.v(TAG, "set alarm at " + formatter.format(calendar.getTime()));
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        }
    }

    /**
     * Static, so it can stop the cycle without a service instance; with no pending alarm the
     * cancel does nothing.
     */
    public static void cancelAlarm() {
        PendingIntent alarmIntent = getAlarmIntent();
        AlarmManager alarmMgr = getAlarmManager();
        alarmMgr.cancel(alarmIntent);

        Log.v(TAG, "=== stop service ===");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Arming before sending keeps the cycle alive even if the send fails or is slow;
        // sendOnlineStatus may still cancel it.
        scheduleNextRun();
        sendOnlineStatus();

        Log.v(TAG, "== end / wait ==");
    }

    public OnlineProviderService() {
        super("OnlineProviderService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "== service started ==");
        // The superclass queues the intent so that onHandleIntent runs it on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }
}
