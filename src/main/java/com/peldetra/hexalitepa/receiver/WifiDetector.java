/*
 * Reacts to connectivity broadcasts by starting an upload of every unfinished case stored in Realm
 * when the active network is Wi-Fi. It uses the same period and assistance gate as the
 * expired-case receiver. Two static flags shared by all instances decide whether a broadcast acts:
 * the first broadcast that passes the gate is ignored, and upload rounds alternate with reset-only
 * broadcasts.
 */
package com.peldetra.hexalitepa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.entity.upload.CaseUpload;
import com.peldetra.hexalitepa.ui.mediaUpload.MediaUploadPresenter;
import com.peldetra.hexalitepa.util.AnalyticsTracker;

import io.realm.Realm;

@Deprecated
public class WifiDetector extends BroadcastReceiver {

	private static final String TAG = "WifiDetector";

	/**
	 * Static, so it stays cleared for the life of the process once the first gated broadcast has
	 * been seen.
	 */
	private static boolean firstAppLaunch = true;
	private static boolean wifiUploadCalledAlready = false;
	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		// A null network info makes all three flags false, which leads to the disconnected branch.
		boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

		boolean isMobile = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		boolean isWifi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

		if (HexaliteApplication.isWithinValidPeriod(context) || ! HexaliteApplication.hasActiveAssistance(context))
			return;

		if (firstAppLaunch) {
			Log.d(TAG, "onReceive: Stage 1");
			firstAppLaunch = false;
			return;
		}

		if (isConnected) {

			Log.d(TAG, "onReceive: Stage 2");

			if (isWifi && ! isMobile) {

				Log.d(TAG, "onReceive: Stage 3");
				// Consecutive Wi-Fi broadcasts alternate: the first starts uploads and sets the
				// flag, the second only clears it, and the third uploads again.
				if (wifiUploadCalledAlready) {
					Log.d(TAG, "onReceive: Stage 4");
					wifiUploadCalledAlready = false;
				} else {
					Log.d(TAG, "onReceive: Stage 5");
					AnalyticsTracker.trackEvent("method_called :: WIFI connection detected to start automatic media upload.");
					// Selects every stored case whose uploadCompleted field is false, and starts
					// each one with its own presenter.
					for (CaseUpload _case : Realm.getDefaultInstance().where(CaseUpload.class).equalTo("uploadCompleted", false).findAll()) {
						Log.d(TAG, "Case found for WIFI uploader: " + _case.getCaseIdValue());
						MediaUploadPresenter mediaUploadPresenter = new MediaUploadPresenter(context, _case.getCaseIdValue());
						mediaUploadPresenter.syncTimeAndUpload();
					}
					wifiUploadCalledAlready = true;
				}
			}

		} else {

			// Losing the connection clears the flag, so the next Wi-Fi connection starts a new
			// upload round.
			if (wifiUploadCalledAlready && ! isWifi) {
				Log.d(TAG, "onReceive: Stage 7");
				wifiUploadCalledAlready = false;
			}
		}
	}
}
