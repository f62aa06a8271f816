/*
 * Schedules and cancels repeating alarms that start ProviderLocationService, plus a cancel path
 * for NotificationMonitoringService. Each firing reaches the service through startService, so its
 * onStartCommand checks the companion service and shared state again. Frequency is stored in
 * AppPreferences and read back before scheduling.
 */
package com.peldetra.hexalitepa.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.peldetra.hexalitepa.util.AppPreferences;

import java.util.Calendar;

public class ServiceAlarms {

	/**
	 * Saves the default of 30 seconds and then schedules the value read back, so the stored and
	 * scheduled frequencies match.
	 */
	public static void startAlarm(Context context) {
		int defUpdateFrequency = 30;
		
		AppPreferences.saveUpdateLocationFrequency(context, defUpdateFrequency);
		scheduleAlarm(context, AppPreferences.getUpdateLocationFrequency(context));
	}

	/**
	 * The first trigger is `seconds` from now and then repeats every seconds * 1000 ms; for 30
	 * that is 30000 ms. RTC_WAKEUP wakes the device, and the inexact variant lets the system shift
	 * the firings. Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
	 * this service.
	 */
	public static void scheduleAlarm(Context context, int seconds) {

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		
		// schedule a repeating start of the provider location service

		Intent intent = new Intent(context, ProviderLocationService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		
		Calendar time = Calendar.getInstance();
		time.add(Calendar.SECOND, seconds);

		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, time
				.getTimeInMillis(), seconds*1000, pendingIntent);
	}

	public static void cancelNotificationAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, NotificationMonitoringService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}

		// Stops the service as well as its alarm, so it does not keep running until the system
		// next kills it.
		context.stopService(intent);
	}

	public static void cancelProviderAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, ProviderLocationService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}

		// After cancelling the repeating start, the currently running provider service is stopped
		// too.
		context.stopService(intent);
	}

}
