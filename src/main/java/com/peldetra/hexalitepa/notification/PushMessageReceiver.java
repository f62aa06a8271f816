/*
 * Extends the JPush message receiver unchanged; it keeps all inherited callbacks.
 */
package com.peldetra.hexalitepa.notification;

import cn.jpush.android.service.JPushMessageReceiver;

public class PushMessageReceiver extends JPushMessageReceiver {
}
