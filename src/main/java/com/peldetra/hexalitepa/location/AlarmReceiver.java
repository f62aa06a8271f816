package com.peldetra.hexalitepa.location;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.peldetra.hexalitepa.R;

/**
 * Handles the alarm broadcast by starting the location update service
 * while holding a wake lock through the WakefulBroadcastReceiver.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "AlarmReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure to start the service is logged and shown as a toast instead of crashing the
        // receiver.
        try {
            Intent service = new Intent(context, AssistanceUpdateLocationService.class);
            // Holds a wake lock until the service calls completeWakefulIntent with this same
            // intent.
            WakefulBroadcastReceiver.startWakefulService(context, service);
        } catch (Exception e) {
            Log.e(TAG, "onReceive.Exception", e);
            Toast.makeText(context, context.getText(R.string.error_occurred), Toast.LENGTH_LONG).show();
        }
    }

}
