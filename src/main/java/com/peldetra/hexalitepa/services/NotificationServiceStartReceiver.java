/*
 * Starts the notification monitoring service for any broadcast it receives, ignoring the intent's
 * contents; each start triggers a new fetch.
 */
package com.peldetra.hexalitepa.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationServiceStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent startServiceIntent = new Intent(context, NotificationMonitoringService.class);
		context.startService(startServiceIntent);

	}
}
