/*
 * Stand-in for JPush's SDK class cn.jpush.android.api.JPushInterface (JPush Android SDK; no Android
 * SDK of JPush is served here). init() registers the device as JPush does: it gives the app a
 * registration id (made once per installation and kept in the app's private preferences) and sends
 * the "cn.jpush.android.intent.REGISTRATION" broadcast to the app's receivers. Pushes arrive as the
 * intents JPush sends to the app's receiver; deliverNotification(...) is the entry a test or the
 * start uses to hand one in. Only the members the app calls, and the JPush action/extra names
 * these use.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static final String PREFS = "cn.jpush.android.standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static int nextNotificationId = 1;

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString(KEY_REGISTRATION_ID, "");
        if (regId.isEmpty()) {
            regId = UUID.randomUUID().toString().replace("-", "").substring(0, 19).toLowerCase(Locale.ROOT);
            prefs.edit().putString(KEY_REGISTRATION_ID, regId).apply();
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }

    /** The registration id given by init(), or "" before it. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * Test/start entry: a push as JPush delivers it, the NOTIFICATION_RECEIVED broadcast to the app
     * with the push's custom fields (a JSON object) as EXTRA_EXTRA.
     */
    public static Intent deliverNotification(Context context, String title, String message, String extrasJson) {
        Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title);
        intent.putExtra("cn.jpush.android.ALERT", message);
        intent.putExtra(EXTRA_EXTRA, extrasJson);
        synchronized (JPushInterface.class) {
            intent.putExtra(EXTRA_NOTIFICATION_ID, nextNotificationId++);
        }
        context.sendBroadcast(intent);
        return intent;
    }
}
