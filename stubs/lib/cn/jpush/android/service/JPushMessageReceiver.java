/*
 * Stand-in for JPush's SDK class cn.jpush.android.service.JPushMessageReceiver (JPush Android SDK;
 * none is served here): the base of the app's JPush callback receiver. It turns the registration
 * broadcast into onRegister(...); the app's subclass overrides nothing, so the rest stays with the
 * app's own JPushBoardcastReciever.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            onRegister(context, intent.getStringExtra("cn.jpush.android.REGISTRATION_ID"));
        }
    }

    public void onRegister(Context context, String registrationId) {
    }
}
