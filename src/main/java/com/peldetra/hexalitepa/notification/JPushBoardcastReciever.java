/*
 * Receives JPush broadcasts and in-app push broadcasts, turns case payloads into system
 * notifications, and passes them on to the rest of the app. onReceive dispatches by action.
 * Registration ids are saved and sent to the server once. Received notifications go through
 * handlePushExtra, which parses the JSON extra, records it in push history and hands it to
 * handleCustomPush. handleCustomPush filters by the logged-in driver and the alert type, picks
 * text per notification type, calls showPushNotification and posts the payload on the EventBus. A
 * static MediaPlayer plays the new-job sound and is stopped when a new push arrives or a
 * notification is opened.
 */
package com.peldetra.hexalitepa.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.livedata.util.MediaUtils;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverRemoteApi;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.baseui.SelectorActivity;
import com.peldetra.hexalitepa.database.DatabaseHelper;
import com.peldetra.hexalitepa.data.PushRegistrationRequest;
import com.peldetra.hexalitepa.services.ServiceProxy;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.vo.LoginSession;
import com.peldetra.hexalitepa.vo.PushHistoryTransactionVO;
import com.peldetra.hexalitepa.vo.PushPayLoadVO;
import com.lanvoria.hexalite.presentation.screens.messages.detail.MessageDetailActivity;
import com.lanvoria.hexalite.presentation.screens.messages.detail.MessageDetailFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JPushBoardcastReciever extends BroadcastReceiver {
    public static final String TAG = "JPush";

    /**
     * Static because a manifest-declared receiver gets a new instance for each broadcast. Keeping
     * the player here lets a later broadcast, or another class through stopNotificationSound, stop
     * a sound started by an earlier one. It is set back to null after each stop.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Vibration timings in milliseconds, alternating off and on and starting with a delay: wait
     * 1s, vibrate 1s, wait 1s, vibrate 1s, wait 1s, which gives two one-second pulses.
     */
    private static final long[] NOTIFICATION_VIBRATE_PATTERN = new long[]{1000, 1000, 1000, 1000, 1000};

    /**
     * Handles the custom JSON carried in a JPush notification's extra. A missing extra does
     * nothing, and a non-string extra is only logged. Parse, database and handling exceptions are
     * caught and logged here, so they do not propagate out of onReceive.
     */
    private void handlePushExtra(Context context, Bundle bundle) {
        if (bundle.get("cn.jpush.android.EXTRA") != null) {
            Object extraObj = bundle.get("cn.jpush.android.EXTRA");
            if (extraObj instanceof String) {
                try {
                    String extraJson = (String) extraObj;
                    JSONObject json = new JSONObject(extraJson);
                    PushPayLoadVO pushPayLoadVO = new PushPayLoadVO();
                    pushPayLoadVO.bindPayload(json);
                    DatabaseHelper dbh = DatabaseHelper.getInstance(context);
                    // Existing history rows for this job id. A null result means there is no
                    // record, so the else branch stores the payload unconditionally.
                    ArrayList<PushHistoryTransactionVO> list = dbh.findByJobId(pushPayLoadVO.getJobId());
                    PushHistoryTransactionVO vo = null;
                    if (list != null) {
                        boolean isExisted = false;
                        for (PushHistoryTransactionVO pushHistoryTransactionVO : list) {
                            // Case status is an enum (the switches below use its constants), so ==
                            // finds a row that already recorded this same status. A job that moves
                            // to a new status still gets a new row, while a repeated push with the
                            // same status does not.
                            if (pushHistoryTransactionVO.getCaseStatus() == pushPayLoadVO.getCaseStatus()) {
                                isExisted = true;
                                break;
                            }
                        }

                        if (!isExisted) {
                            vo = new PushHistoryTransactionVO(pushPayLoadVO);
                        }
                    } else {
                        vo = new PushHistoryTransactionVO(pushPayLoadVO);
                    }

                    if (vo != null) {
                        dbh.addPushHistory(vo);
                    }

                    // Runs whether or not a history row was added, so a repeated push for the same
                    // job and status is still shown and posted.
                    handleCustomPush(context, pushPayLoadVO);
                } catch (Exception e) {
                    Log.d(TAG, "Error -> " + e.getMessage() + " not string ", e);
                }
            } else {
                Log.d(TAG, "Error -> " + extraObj + " not string ");
            }
        }
    }

    /**
     * Replaces the shared player with a new one and plays the URI on the ring stream. When the
     * ring volume is zero, the player is neither prepared nor started, but it stays in
     * mMediaPlayer until stopNotificationSound clears it. Only IOException is caught here; other
     * MediaPlayer exceptions reach the catch in playNewJobSound.
     */
    private void playNotificationSound(Context context, Uri defaultSoundUri) {
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, defaultSoundUri);
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (manager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (IOException e) {
            Log.e(TAG, "initNotiSound", e);
        }
    }

    /**
     * Returns true only when a running process whose name equals this app's package is at
     * foreground importance. A null process list counts as background. The result decides whether
     * a message-center notification opens its detail screen directly.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processes = m.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds an android.resource URI for the bundled new-job sound and starts it. Any player left
     * from an earlier push is stopped and released first, so the static field never holds two
     * players in turn without cleanup.
     */
    private void playNewJobSound(Context context) {
        Uri defaultRingUri =
                Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.new_job_notification);

        try {
            if (mMediaPlayer == null) {
                playNotificationSound(context, defaultRingUri);
            } else {
                stopNotificationSound();
                playNotificationSound(context, defaultRingUri);
            }
        } catch (Exception e) {
            Log.e(TAG, "playSound", e);
        }
    }

    /**
     * Formats extras for logging, one key per line. The notification id is read with getInt and
     * the connection flag with getBoolean; every other value goes through get and its string form.
     */
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    /**
     * Acts only on payloads for the logged-in driver that carry the popup alert type; anything
     * else, including a missing login session, is ignored. Each notification type picks its own
     * title and text and shows a notification, and most types also post the payload on the
     * EventBus. Types not listed here do nothing.
     */
    private void handleCustomPush(Context context, PushPayLoadVO pushPayLoad) {
        //I stop the sound at handle at the begining to Stop all sound and start on its case
        stopNotificationSound();
        Log.d(TAG, " Process custom push with -> " + pushPayLoad);

        //Verify the pushDriverId and LoginDriverId
        //To make sure it is for the right driver
        stopNotificationSound();

        // Starts as false, so when no login session is saved the whole push is skipped.
        boolean forThisDriver = false;
        LoginSession loginSession = AppPreferences.getLoginInfo(context);
        if (loginSession != null) {
            // The session's numeric user id is compared as text with the payload's driver id,
            // ignoring case. For example, user id 1024 matches driver id "1024" but not "01024".
            String driverId = String.valueOf(loginSession.getUserId());
            forThisDriver = pushPayLoad.getDriverId().equalsIgnoreCase(driverId);
        }

        if (forThisDriver &&
                pushPayLoad.getAlertType() == PushPayLoadVO.AlertType.ShowNotificationAsPopup) {

            if (pushPayLoad.getNotificationType() == PushPayLoadVO.NotificationType.NewJob) {
                AnalyticsTracker.trackEvent("method_called :: Notification received - New Case.");

                // only notify if app is in foreground
                if (ContentActivity.isForgound) {
                    // This broadcast is sent only while the home activity's flag says it is in the
                    // foreground, so only the running UI receives the payload this way. The system
                    // notification below is shown either way.
                    Intent jobAlarmIntent = new Intent("com.peldetra.hexlaitepa.common.ACTION_ALERT_PUSH");
                    jobAlarmIntent.putExtra("pushPayload", pushPayLoad);
                    context.sendBroadcast(jobAlarmIntent);
                }

                String msg = String.format("%s", context.getString(R.string.new_job_msg));
                showPushNotification(context,
                        context.getString(R.string.case_no) + " " + pushPayLoad.getCaseNo(),
                        msg,
                        pushPayLoad);
                // Send Event
                EventBus.getDefault().post(pushPayLoad);
            } else if (pushPayLoad.getNotificationType() == PushPayLoadVO.NotificationType.RejectByDriver) {
                String alertMessage;

                // The two driver-timeout statuses get the timeout text; every other status is
                // reported as a rejection.
                switch (pushPayLoad.getCaseStatus()) {
                    case ID_DRIVER_TIMEOUT:
                    case DD_DRIVER_TIMEOUT:
                        alertMessage = context.getString(R.string.job_timeout_alert_msg);
                        break;
                    default:
                        alertMessage = context.getString(R.string.job_rejected_alert_msg);
                }
                showPushNotification(context,
                        context.getString(R.string.case_no) + " " + pushPayLoad.getCaseNo(),
                        alertMessage,
                        pushPayLoad);// Send Event
                EventBus.getDefault().post(pushPayLoad);
            } else if (pushPayLoad.getNotificationType() == PushPayLoadVO.NotificationType.DispatcherReceiveCase) {
                AnalyticsTracker.trackEvent("method_called :: Notification received - Dispatcher Received Case.");
                String msg = context.getString(R.string.new_case_msg);
                showPushNotification(context,
                        context.getString(R.string.case_no) + " " + pushPayLoad.getCaseNo(),
                        msg,
                        pushPayLoad);

                // Send Event
                EventBus.getDefault().post(pushPayLoad);
            } else if (pushPayLoad.getNotificationType() == PushPayLoadVO.NotificationType.ScheduledCase) {
                AnalyticsTracker.trackEvent("method_called :: Notification received - Scheduled Case.");
                String msg = context.getString(R.string.new_case_msg);
                showPushNotification(context,
                        context.getString(R.string.job_scheduled) + " " + context.getString(R.string.case_no) + " " + pushPayLoad.getCaseNo(),
                        msg,
                        pushPayLoad);

                // Send Event
                EventBus.getDefault().post(pushPayLoad);
            } else if (pushPayLoad.getNotificationType() == PushPayLoadVO.NotificationType.ScheduledCaseReminder) {
                AnalyticsTracker.trackEvent("method_called :: Notification received - Scheduled Case Reminder.");
                String msg = context.getString(R.string.job_scheduled_reminder);
                showPushNotification(context,
                        context.getString(R.string.job_scheduled_rappel) + " " + context.getString(R.string.case_no) + " " + pushPayLoad.getCaseNo(),
                        msg,
                        pushPayLoad);

                // Send Event
                EventBus.getDefault().post(pushPayLoad);
            } else if (pushPayLoad.getNotificationType() == PushPayLoadVO.NotificationType.AuctionNormalAccepted) {
                AnalyticsTracker.trackEvent("method_called :: Notification received - Auction Normal Case.");
                String msg = context.getString(R.string.case_auction_success_accepted);
                showPushNotification(context,
                        context.getString(R.string.case_auction_success_accepted_2) + " " + context.getString(R.string.case_no) + " " + pushPayLoad.getCaseNo(),
                        msg,
                        pushPayLoad);

                // Send Event
                EventBus.getDefault().post(pushPayLoad);
            } else if (pushPayLoad.getNotificationType() == PushPayLoadVO.NotificationType.AuctionScheduled) {
                AnalyticsTracker.trackEvent("method_called :: Notification received - Auction Scheduled Case.");
                String msg = context.getString(R.string.case_auction_success_scheduled);
                showPushNotification(context,
                        context.getString(R.string.case_auction_success_scheduled_2) + " " + context.getString(R.string.case_no) + " " + pushPayLoad.getCaseNo(),
                        msg,
                        pushPayLoad);

                // Send Event
                EventBus.getDefault().post(pushPayLoad);
            } else if (pushPayLoad.getNotificationType() == PushPayLoadVO.NotificationType.AuctionScheduledReminder) {
                AnalyticsTracker.trackEvent("method_called :: Notification received - Auction Scheduled Case Reminder.");
                String msg = context.getString(R.string.job_scheduled_reminder);
                showPushNotification(context,
                        context.getString(R.string.case_auction_success_scheduled_2) + " " + context.getString(R.string.case_no) + " " + pushPayLoad.getCaseNo(),
                        msg,
                        pushPayLoad);

                // Send Event
                EventBus.getDefault().post(pushPayLoad);
            } else if (pushPayLoad.getNotificationType() == PushPayLoadVO.NotificationType.CancelJob) {
                String msg;
                AnalyticsTracker.trackEvent("method_called :: Notification received - Cancelled Job.");
                // As with a rejection, the two driver-timeout statuses use the timeout text, and
                // any other status gets the cancellation text.
                switch (pushPayLoad.getCaseStatus()) {
                    case ID_DRIVER_TIMEOUT:
                    case DD_DRIVER_TIMEOUT:
                        msg = context.getString(R.string.job_timeout_alert_msg);
                        break;
                    default:
                        msg = context.getString(R.string.canceld_job_message_aggress_time);
                        break;
                }

                showPushNotification(context,
                        context.getString(R.string.case_no) + " " + pushPayLoad.getCaseNo(),
                        msg,
                        pushPayLoad);
                // Send Event
                EventBus.getDefault().post(pushPayLoad);
            } else if (pushPayLoad.getNotificationType() == PushPayLoadVO.NotificationType.DispatcherCancelJob) {
                // A dispatcher cancellation shows the cancellation text. It then sets the driver
                // status back to available through ServiceProxy before posting the event.
                String msg = context.getString(R.string.canceld_job_message_aggress_time);
                showPushNotification(context,
                        context.getString(R.string.case_no) + " " + pushPayLoad.getCaseNo(),
                        msg,
                        pushPayLoad);

                // set the Driver status to available
                ServiceProxy.setStatus(DriverStatus.AVAILABLE);
                // Send Event
                EventBus.getDefault().post(pushPayLoad);
            } else if (pushPayLoad.getNotificationType() == PushPayLoadVO.NotificationType.CanceledByReassign) {
                // The string takes one format argument. Passing an empty one and trimming the
                // result leaves no stray whitespace at either end. As with a dispatcher
                // cancellation, the driver status is then set back to available.
                String msg = context.getString(R.string.canceld_job_message_reassgined, "");
                msg = msg.trim();
                showPushNotification(context,
                        context.getString(R.string.case_no) + " " + pushPayLoad.getCaseNo(),
                        msg,
                        pushPayLoad);

                // set the Driver status to available
                ServiceProxy.setStatus(DriverStatus.AVAILABLE);
                // Send Event
                EventBus.getDefault().post(pushPayLoad);

            } else if (pushPayLoad.getNotificationType() == PushPayLoadVO.NotificationType.DashboardDocumentCreate) {
                // Message-center documents show a notification whose title comes from the payload,
                // but they post no EventBus event.
                String msg = context.getString(R.string.messge_center_msg);
                showPushNotification(context,
                        pushPayLoad.getMessageCenterNotificationTitle(),
                        msg,
                        pushPayLoad);
            } else if (pushPayLoad.getNotificationType() == PushPayLoadVO.NotificationType.CaseAlert) {
                // Uses the Chinese title and text by default and swaps in the English fields when
                // MediaUtils reports an English locale.
                String title = pushPayLoad.getCaseAlertTypeZH();
                String text = pushPayLoad.getMessageZH();
                if (MediaUtils.isEnglishLocale()) {
                    title = pushPayLoad.getCaseAlertTypeEN();
                    text = pushPayLoad.getMessageEN();
                }

                showPushNotification(context,
                        title,
                        text,
                        pushPayLoad);

                // Send Event
                EventBus.getDefault().post(pushPayLoad);
            } else if (pushPayLoad.getNotificationType() == PushPayLoadVO.NotificationType.EnterElectronicFence) {
                // Entering the fence only posts the event; it shows no notification and plays no
                // sound.
                EventBus.getDefault().post(pushPayLoad);
            }
        }
    }

    /**
     * Stops, resets and releases the shared player, then clears the field. If any of these calls
     * throws (MediaPlayer rejects stop in some states), the finally block still releases the
     * player and sets the field to null. The next push then starts with a fresh player.
     */
    public static void stopNotificationSound() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop(); // Stop MediaPlayer
                mMediaPlayer.reset();// MediaPlayer recover initialization status
                // MediaPlayer release all resources
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "stopNotificationSound", e);
        } finally {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * Builds and posts the system notification for a payload. The tap target depends on the
     * notification type and on whether the app is in the foreground. The case id is used both as
     * the PendingIntent request code and as the notification id. New-job and dispatcher-received
     * pushes also play the new-job sound through the shared player.
     */
    public void showPushNotification(Context context, String title, String message,
                                     PushPayLoadVO pushPayLoadVO) {
        AnalyticsTracker.trackEvent("method_called :: Notification for a case action created and shown.");
        boolean foreground = isAppInForeground(context);

        // True for message-center document pushes, which open a message detail instead of a case.
        boolean isPushNotificationMsg =
                (pushPayLoadVO.getNotificationType() == PushPayLoadVO.NotificationType.DashboardDocumentCreate);

        boolean isCaseAlertNotification =
                (pushPayLoadVO.getNotificationType() == PushPayLoadVO.NotificationType.CaseAlert);

        Bundle bundle = new Bundle();

        // Only document pushes fill this bundle. For other types it stays empty and is never
        // attached to the intent.
        if (isPushNotificationMsg) {
            bundle = MessageDetailFragment.buildArguments(pushPayLoadVO.getMessageCenterDocumentId(),
                    pushPayLoadVO.getMessageCenterDocumentType(),
                    pushPayLoadVO.getMessageCenterMessageTitle(),
                    pushPayLoadVO.getMessageCenterMessageBody(),
                    pushPayLoadVO.isMessageCenterIsImportantFile(),
                    pushPayLoadVO.getMessageCenterFileUrl());
        }

        Intent intent;

        // In the foreground, a document push opens its detail screen directly. In the background
        // it goes through SelectorActivity, which receives the detail arguments under
        // documentCreateInfoBundle.
        if (isPushNotificationMsg && foreground) {
            intent = MessageDetailActivity.createIntent(context, bundle);
        } else if (isPushNotificationMsg) {
            intent = new Intent(context, SelectorActivity.class);
            intent.putExtra("notificationType", pushPayLoadVO.getNotificationType());
            intent.putExtra("documentCreateInfoBundle", bundle);
        } else if (isCaseAlertNotification) {
            // Case alerts open SelectorActivity with the acknowledge flag, the case id, the alert
            // id, the alert type name in the current locale's language and the ownership flag.
            intent = new Intent(context, SelectorActivity.class);
            intent.putExtra("notificationType", pushPayLoadVO.getNotificationType());
            intent.putExtra("openFromPushNotificationCenter", true);

            //Alert details
            intent.putExtra("KEY_ACKNOWLEDGE_ALERT_RECORD", true);
            intent.putExtra("EXTRA_ALERT_CASE_ID", pushPayLoadVO.getCaseId());
            intent.putExtra("EXTRA_ALERT_ALERT_ID", pushPayLoadVO.getAlertId());

            String alertType = pushPayLoadVO.getCaseAlertTypeZH();
            if (MediaUtils.isEnglishLocale()) {
                alertType = pushPayLoadVO.getCaseAlertTypeEN();
            }

            intent.putExtra("EXTRA_ALERT_CASE_TYPE", alertType);
            intent.putExtra("EXTRA_ALERT_CASE_IS_OWN", pushPayLoadVO.getIsOwner());
            intent.putExtra("EXTRA_ALERT_CASE_IS_OWN", pushPayLoadVO.getIsOwner());
        } else {
            // All remaining types open SelectorActivity with the case id, driver id, case number
            // and the name of the case status.
            intent = new Intent(context, SelectorActivity.class);
            intent.putExtra("openFromPushNotificationCenter", true);
            intent.putExtra("notificationType", pushPayLoadVO.getNotificationType());
            intent.putExtra("KEY_CASE_ID", pushPayLoadVO.getCaseId());
            intent.putExtra("KEY_DRIVER_ID", pushPayLoadVO.getDriverId());
            intent.putExtra("KEY_CASE_NUMBER", pushPayLoadVO.getCaseNo());
            intent.putExtra("caseStatus", pushPayLoadVO.getCaseStatus().toString());
        }

        // The case id is the request code (as it is the notification id), so each case's
        // notification keeps its own extras instead of every one opening the newest case.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                pushPayLoadVO.getCaseId(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(message);

        // Lollipop and later use one small icon, and older releases use another.
        int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                R.drawable.ic_notify_small : R.drawable.ic_notify_small_small;

        NotificationManager notificationManager = null;
        // On Android 8.0 and later the channel, not the builder, controls importance and sound.
        // Creating the existing generalNotifs channel again on each push does not change those
        // settings after the first creation, so edits to them reach only fresh installs or a new
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel =
                    new NotificationChannel("generalNotifs",
                            "General Notifications",
                            NotificationManager.IMPORTANCE_HIGH);

            notificationChannel
                    .setDescription("Contoso Roadside general notifications like case statuses.");
            notificationChannel
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" +
                            R.raw.new_job_notification), audioAttributes);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // The builder's sound, vibration, lights and priority apply before Android 8.0; later
        // releases take these from the channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "generalNotifs")
                .setSmallIcon(icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setLights(Color.rgb(0, 55, 129), 1000, 1000)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(style)
                .setColor(Color.rgb(0, 55, 129))
                .setAutoCancel(true)
                .setVibrate(NOTIFICATION_VIBRATE_PATTERN)
                .setContentIntent(pendingIntent)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" +
                        R.raw.new_job_notification));

        // The notification id is the case id, so a later push for the same case replaces the
        // earlier notification. For example, two pushes for case 42 leave a single notification
        // showing the second text.
        NotificationManagerCompat.from(context).notify(pushPayLoadVO.getCaseId(), builder.build());

        //Noti Sound Here
        if (pushPayLoadVO.getNotificationType() == PushPayLoadVO.NotificationType.NewJob ||
                pushPayLoadVO.getNotificationType() == PushPayLoadVO.NotificationType.DispatcherReceiveCase) {
            System.out.println("JPushBoardcastReciever.showPushNotificationBar NEW JOB PLAY SOUND");

            playNewJobSound(context);
        }
    }

    /**
     * Dispatches on the broadcast action after logging the action and its extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG,
                "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " +
                        bundleToString(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            // send the Registration Id to your server...
            AppPreferences.saveJPushId(context, regId);
            // The registration id is always saved locally. It is sent to the server only when a
            // login is saved and no earlier registration succeeded. The registered flag is set
            // only on a successful response, so a failure is retried on the next registration
            // broadcast.
            if (AppPreferences.getLoginInfo(context) != null) {
                try {
                    if (!AppPreferences.isRegisterToServer(context)) {
                        DriverRemoteApi apiService = RestServiceFactory
                                .create2(DriverRemoteApi.class);
                        PushRegistrationRequest request = new PushRegistrationRequest(regId, "ANDROID");
                        Call<ResponseBody> call = apiService
                                .registerPushId(AppPreferences.getLoginDisplayName(context),
                                        request);

                        // The call is asynchronous: onReceive returns before the response arrives,
                        // and the callback only sets the registered flag or logs.
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Log.d(TAG, "Updating JPush to the server failed" + t.getMessage());
                            }

                            @Override
                            public void onResponse(Call<ResponseBody> call,
                                                   Response<ResponseBody> response) {
                                if (response.isSuccessful()) {
                                    AppPreferences.setRegisterToServer(context, true);
                                    Log.d(TAG, "update Push id to server successfully");
                                } else {
                                    Log.d(TAG, response.message());
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Error -> " + e.getMessage(), e);
                }
            }
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG,
                    " [MyReceiver] 接收到推送下来的自定义消息: " +
                            bundle.getString("cn.jpush.android.MESSAGE"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            // The id is only logged; handling relies on the JSON in the extra.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            handlePushExtra(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            Log.d(TAG, "[MyReceiver] ACTION_NOTIFICATION_OPENED");
            // Opening any notification silences the new-job sound.
            stopNotificationSound();
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG,
                    "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " +
                            bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected =
                    intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else if (intent.getAction().equalsIgnoreCase("com.peldetra.hexlaitepa.common.ACTION_RECIEVED_PUSH")) {

            // The payload comes from another app component as a parcelable under pushPayload. It
            // skips push history and goes straight to handleCustomPush.
            PushPayLoadVO pushPayLoadVO =
                    intent.getParcelableExtra("pushPayload");

            Log.d(TAG, " Received push from service ");

            if (pushPayLoadVO != null) {
                handleCustomPush(context, pushPayLoadVO);
            }
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }
}
