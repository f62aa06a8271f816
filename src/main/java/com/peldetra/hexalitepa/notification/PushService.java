/*
 * Extends the JPush common service with no overrides, inheriting its behavior unchanged.
 */
package com.peldetra.hexalitepa.notification;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
