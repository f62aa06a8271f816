/*
 * Started service that fetches the full notification list from the server on every start command.
 * It wraps the list in an intent and passes that intent straight to its inner receiver's
 * onReceive, without a system broadcast. The receiver filters out pushes already stored for the
 * same job id and case status, and saves the rest to the push history. It then broadcasts each new
 * push to the app's own package. The receiver exists only from a successful onCreate until
 * onDestroy, so results arriving outside that window are dropped.
 */
package com.peldetra.hexalitepa.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.api.DriverRemoteApi;
import com.peldetra.hexalitepa.database.ContentValuesSource;
import com.peldetra.hexalitepa.database.DatabaseHelper;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.vo.PushHistoryTransactionVO;
import com.peldetra.hexalitepa.vo.PushPayLoadVO;
import com.peldetra.hexalitepa.vo.PushPayLoadVOList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationMonitoringService extends Service {

	private static final String TAG = "NotifMonitoringService";
	/**
	 * Used only as the action of the intent handed directly to the inner receiver; nothing
	 * registers for it.
	 */
	private static final String MESSAGE_GET_PUSH_PAYLOAD = "MESSAGE_GET_PUSH_PAYLOAD";
	private PushPayloadReceiver pushNotificationPayloadReceiver;

	/**
	 * The lock covers only enqueuing the call; the callback runs later, outside it.
	 */
	private synchronized void requestAllNotifications() {

		Log.d(TAG, "Call Retrieve All Notification");

		RestServiceFactory.create2(DriverRemoteApi.class).getNotifications().enqueue(new Callback<List<PushPayLoadVO>>(){
			@Override
			public void onFailure(Call<List<PushPayLoadVO>> call, Throwable t) {
				Log.d(TAG, "doGetAllNotificationsError -> " + t.getMessage());
			}

			@Override
			public void onResponse(Call<List<PushPayLoadVO>> call, Response<List<PushPayLoadVO>> response) {
				if (response.isSuccessful()) {
					List<PushPayLoadVO> pushPayLoadVOS = response.body();
					PushPayLoadVOList pushPayLoadVOList = new PushPayLoadVOList();
					pushPayLoadVOList.addAll(pushPayLoadVOS);
					int size = pushPayLoadVOList.size();

					Log.d(TAG, "Get All Notification Successful -> " + size + " items ");

					Intent it = new Intent(MESSAGE_GET_PUSH_PAYLOAD);
					// Read back under the same key by the receiver.
					it.putExtra("push_history", pushPayLoadVOList);
					// Null after onDestroy, or if onCreate failed before creating the receiver.
					if (pushNotificationPayloadReceiver != null) {
						pushNotificationPayloadReceiver.onReceive(NotificationMonitoringService.this, it);
					}
				} else {
					Log.d(TAG, "doGetAllNotificationsError -> " + response.message());
				}
			}
		});

	}

	/**
	 * Keeps the pushes not yet in the history and returns them whole (the stored copies hold only
	 * the history's columns, without the case id and alert fields the receiver needs).
	 */
	private ArrayList<PushPayLoadVO> savePushHistory(List<PushPayLoadVO> pushHistories) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
		ArrayList<ContentValuesSource> history = new ArrayList<>();
		ArrayList<PushPayLoadVO> fresh = new ArrayList<>();

		for (PushPayLoadVO payload : pushHistories) {
			boolean duplicate = false;
			// Looked up by the trimmed job id; a null job id throws, which the receiver's catch
			// logs.
			ArrayList<PushHistoryTransactionVO> oldHistory = dbHelper.findByJobId(payload.getJobId().trim());
			if (oldHistory != null) {
				Log.d(TAG, payload.getJobId() + " have push history");
				for (PushHistoryTransactionVO pull2GetHistory : oldHistory) {
					// Compared with ==, so a match needs the same object. For example, job A
					// stored with status X and sent again with X is skipped, while A sent with a
					// different status is kept.
					if (pull2GetHistory.getCaseStatus() == payload.getCaseStatus()) {
						duplicate = true;
						Log.d(TAG, payload.getJobId() + " duplicated case status -> " + payload.getCaseStatus().getRequestStatus());
						break;
					}
				}
				if (! duplicate) {
					PushHistoryTransactionVO asset = new PushHistoryTransactionVO(payload);
					history.add(asset);
					fresh.add(payload);
				}
			} else {
				PushHistoryTransactionVO asset = new PushHistoryTransactionVO(payload);
				history.add(asset);
				fresh.add(payload);
			}
		}

		// A single batch write, made even when the list is empty.
		dbHelper.addPushHistories(history);
		Log.d(TAG, " add push history complete");

		return fresh;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, " Notification Monitoring Create");
		HexaliteApplication ctx = (HexaliteApplication) getApplicationContext();
		try {

			// The result is unused; if this throws, the receiver is never created and fetched
			// notifications are discarded.
			AppPreferences.getLoginInfo(this);

			pushNotificationPayloadReceiver = new PushPayloadReceiver();

		} catch (Exception e) {
			Log.e(TAG, " Notification Monitoring Create Exception " + e.getMessage(), e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, " Notification Monitoring Destroy");
		pushNotificationPayloadReceiver = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, " Notification Monitoring Start");
		// Every start sends a new request, and the history check filters pushes that were already
		// delivered.
		requestAllNotifications();

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound.
		return null;
	}


	class PushPayloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				final ArrayList<PushPayLoadVO> pushHistories = intent.getParcelableArrayListExtra("push_history");

				// A missing extra ends quietly, without touching the history.
				if (pushHistories == null) {
					return;
				}

				ArrayList<PushPayLoadVO> history = savePushHistory(pushHistories);

				for (PushPayLoadVO pushPayLoadVO : history) {
					Intent messageIntent = new Intent("com.peldetra.hexlaitepa.common.ACTION_RECIEVED_PUSH");
					// From Android 8 an implicit broadcast reaches no manifest receiver; the
					// package makes it reach the app's push receiver.
					messageIntent.setPackage(getPackageName());
					// An exception while saving or sending is caught below and stops the remaining
					// broadcasts.
					messageIntent.putExtra("pushPayload", pushPayLoadVO);
					NotificationMonitoringService.this.sendBroadcast(messageIntent);
					Log.d(TAG, " Push bdx complete " + pushPayLoadVO + " ");
				}
			} catch (Exception e) {
				Log.e(TAG, " Error -> " + e.getMessage(), e);
			}

		}
	}




}
