/*
 * Foreground service that, each time it is started, marks the provider online, uploads the current
 * location and schedules its own next start through an alarm. AlarmReceiver starts it under a wake
 * lock. onStartCommand takes its own partial wake lock, sends both requests, arms the next alarm
 * and then releases the receiver's lock. The upload callbacks release the service's wake lock and
 * switch LocationProvider between caching and fresh points, depending on how the request failed. A
 * 401 from either request cancels the alarm and stops the service, which ends the cycle.
 */
package com.peldetra.hexalitepa.location;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DispatcherApi;
import com.peldetra.hexalitepa.baseui.SelectorActivity;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.services.onlineProvider.OnlineProviderClientImpl;
import com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.vo.LoginSession;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.SSLException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssistanceUpdateLocationService extends Service {

    private static final String TAG = "AssistLocService";

    @Deprecated
    private static final int INTERVAL_SEND_LOCATION = 45;

    /**
     * Created once per service instance and reused across cycles.
     */
    private PowerManager.WakeLock mWakelock;

    /**
     * Application context captured in onStartCommand and used by the callbacks and alarm helpers,
     * so it is null until the first start.
     */
    private Context mContext;
    /**
     * Notification id passed to startForeground.
     */
    private static final int REQ_FOREGROUND = 500;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only when started.
        return null;
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private Notification buildNotification(Context context) {

        String title = getString(R.string.app_name);
        String message = getString(R.string.assist_loc_update);
        // The small icon depends on the API level: 21 and above use ic_foreground_service.
        int iconRes = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_foreground_service : R.drawable.notification_icon;

        Intent notificationIntent = new Intent(context, SelectorActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(message);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26; this id must equal the one passed to
            // NotificationCompat.Builder below, or the notification has no valid channel on those
            // versions.
            String CHANNEL_ID = "locationUpdate";
            String channelName = "Location Service";
            String channelDescription = "Northwind Assistance driver location update and its foreground service.";
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            chan.setDescription(channelDescription);
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null)
                manager.createNotificationChannel(chan);
        }

        return new NotificationCompat.Builder(context, "locationUpdate")
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setStyle(style)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .build();

    }

    private static PendingIntent getAlarmPendingIntent(Context context) {
        final Intent intent = new Intent(context, AlarmReceiver.class);
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent for the same AlarmReceiver intent
        // and request code 0 before a new one is made.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void scheduleNextUpdate() {
        // Schedule the next update.
        Calendar c = Calendar.getInstance();
        // The interval is stored as text, in seconds; a non-numeric value makes parseInt throw
        // NumberFormatException.
        int nextCheckDelaySeconds = Integer.parseInt(AppPreferences.getMileageMessageInterval(getBaseContext()));
        // Example: an interval of "45" sets the next alarm 45000 ms after now.
        c.setTimeInMillis(System.currentTimeMillis() + (nextCheckDelaySeconds * 1000));
        Log.v(TAG, "-- schedule service");
        scheduleAlarm(c);
    }

    private void sendLocation(LoginSession loginSession) {
        // Uploads only while the logged-in user is online; otherwise the wake lock taken in
        // onStartCommand is released right away.
        if (loginSession != null && loginSession.getOAuth2User() != null && loginSession.getOAuth2User().isOnline()) {
            CallbackWrapper<ResponseBody> callbackWrapper = new CallbackWrapper<>(mContext);
            callbackWrapper.setCallback(new CallbackWrapper.ResponseListener<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Log.v(TAG, ">>> send location>>" + "success:");
                        // A delivered upload turns caching off, so the next build sends a fresh
                        // one-point list.
                        LocationProvider.getInstance(mContext).disableCaching();
                        AnalyticsTracker.trackEvent("method_called :: GEO location update successfully sent.");
                    } else {
                        ResponseBody error = response.errorBody();
                        // An HTTP error response also turns caching off and drops the collected
                        // points, so they are not sent again.
                        LocationProvider.getInstance(mContext).disableCaching();
                        LocationProvider.getInstance(mContext).clearTrackingPoints();
                        try {
                            Log.v(TAG, ">>>send location>>>Fail:" + error.string());
                        } catch (Exception ex) {
                            Log.v(TAG, ">>>send location>>>Fail");
                            Log.v(TAG, "IOException" + response.code(), ex);
                        }
                        // A 401 takes the onUnauthorized path: the alarm is cancelled, the service
                        // stops and a token-expired dialog is shown.
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            onUnauthorized();
                        }
                    }
                    // Every branch of onResponse ends here, so the service's wake lock is freed
                    // once the upload has an answer.
                    releaseWakeLock();
                }

                @Override
                public void onServerError() {
                    releaseWakeLock();
                }

                @Override
                public void onUnauthorized() {
                    // The alarm is cancelled before stopSelf so that AlarmReceiver does not start
                    // the service again.
                    AssistanceUpdateLocationService.cancelAlarm(mContext);
                    AssistanceUpdateLocationService.this.stopSelf();
                    Intent intent = new Intent(mContext, HexaliteAlertDialogActivity.class);
                    intent.putExtra("com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_DIALOG_TYPE", HexaliteAlertDialogActivity.DialogType.TOKEN_EXPIRED.getValue());
                    intent.putExtra("com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_IS_CANCELABLE", false);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Connection-level failures turn caching on, so the next cycle appends its
                    // point to the unsent ones and uploads them together; any other Throwable is
                    // only reported to AnalyticsTracker.
                    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof ConnectException || t instanceof SocketException || t instanceof SSLException) {
                        Log.d(TAG, "sendLocationToAssistance: " + t.getMessage());
                        LocationProvider.getInstance(mContext).enableCaching();
                        AnalyticsTracker.trackEvent("method_called :: GEO location update failed due to some reason; Start CACHING.");
                    } else {
                        AnalyticsTracker.trackError(t);
                        AnalyticsTracker.trackEvent("method_called :: GEO location update failed due to some reason.");
                    }
                    releaseWakeLock();
                }
            });

            // uploadLocation enqueues the request only when it has a session, a provider profile
            // and a valid last location.
            LocationProvider.getInstance(mContext).uploadLocation(callbackWrapper);

        } else {
            releaseWakeLock();
        }
    }

    private void releaseWakeLock() {
        if (mWakelock != null && mWakelock.isHeld()) {
            mWakelock.release();
        }
    }

    private synchronized void updateProviderOnline(LoginSession loginSession) {

        if (loginSession != null && loginSession.getOAuth2User() != null) {
            String displayName = AppPreferences.getLoginDisplayName(this);
            // No online status is sent without a stored display name.
            if (displayName != null) {
                DispatcherApi dispatcherApi = RestServiceFactory.create2(DispatcherApi.class);
                OnlineProviderClientImpl client = new OnlineProviderClientImpl(dispatcherApi);
                client.send(displayName, loginSession.getOAuth2User(), new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                        if (response.isSuccessful()) {
                            Log.v(TAG, ">>>>>send provider online>>" + "success");
                        } else {
                            Log.v(TAG, ">>>>>send provider online>>" + "fail>" + response.code());
                            // A 401 ends the location cycle the same way as in sendLocation, but
                            // no dialog is shown here.
                            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                AssistanceUpdateLocationService.cancelAlarm(mContext);
                                AssistanceUpdateLocationService.this.stopSelf();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        Log.v(TAG, ">>>>>send provider online>>" + "fail>" + "internet problem");
                    }

                });
            }

        }
    }

    private void scheduleAlarm(Calendar calendar) {
        PendingIntent pendingIntent = getAlarmPendingIntent(mContext);
        AlarmManager am = getAlarmManager(mContext);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String calDate = sdf.format(calendar.getTime());

        // From API 21 setAlarmClock is used, which fires at the exact time even when the device is
        // idle; alarmIntent, built from the same intent and request code, is the intent the system
        // offers for showing the alarm's details.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Log.v(TAG, "set exact alarm and allow while idle at " + calDate);
            Intent intent = new Intent(mContext, AlarmReceiver.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), alarmIntent), pendingIntent);
        } else {
            Log.v(TAG, "set alarm at " + calDate);
            // Older versions use a plain RTC_WAKEUP alarm at the same wall-clock time.
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * The PendingIntent matches the one scheduleAlarm set because it uses the same AlarmReceiver
     * intent and request code 0, which is what AlarmManager.cancel compares.
     */
    public static void cancelAlarm(Context context) {
        final Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        getAlarmManager(context).cancel(pendingIntent);
        Log.v(TAG, "=== stop service ===");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = buildNotification(this);
        // The notification is posted as soon as the service is created, so the service stays in
        // the foreground for its whole life.
        startForeground(REQ_FOREGROUND, notification);
    }

    @Override
    public void onDestroy() {
        try {
            // Frees the service's own wake lock if a callback has not already done so; errors
            // while releasing are only printed.
            if (mWakelock != null && mWakelock.isHeld()) {
                mWakelock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.v(TAG, "== service started ==");

        mContext = getApplicationContext();
        // Own partial wake lock that keeps the CPU up for the asynchronous requests. It is released
        // when the location upload completes and times out after 600000 ms otherwise. One lock
        // serves every cycle: it is not reference counted, so acquiring it again only renews the
        // timeout and one release frees it.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (mWakelock == null && pm != null) {
            mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            mWakelock.setReferenceCounted(false);
        }
        mWakelock.acquire(600000L /*10 minutes*/);
        LoginSession loginSession = AppPreferences.getLoginInfo(mContext);
        updateProviderOnline(loginSession);
        // The upload is enqueued asynchronously, so its callback runs after onStartCommand
        // returns, by which time the next alarm is already set.
        sendLocation(loginSession);
        // The next alarm is armed on every cycle, whatever the upload's outcome; only a 401
        // cancels it afterwards.
        scheduleNextUpdate();

        Log.v(TAG, "== end / wait ==");
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        if (intent != null)
            WakefulBroadcastReceiver.completeWakefulIntent(intent);

        // START_STICKY lets the system recreate the service after it is killed and call
        // onStartCommand with a null intent, which the check above allows for.
        return Service.START_STICKY;
    }

    // do clean up here
    @Override
    public boolean stopService(Intent name) {
        // This runs only when code calls stopService on this service's Context, not when the
        // framework stops the service; it cancels the alarm so no further cycle starts.
        cancelAlarm(mContext);
        if (mWakelock != null) {
            mWakelock.release();
        }
        return super.stopService(name);
    }

}
