/*
 * Starts ProviderLocationService whenever it receives a broadcast, whatever the intent's action or
 * extras.
 */
package com.peldetra.hexalitepa.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProviderLocationServiceStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, ProviderLocationService.class));
	}

}
