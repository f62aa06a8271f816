/*
 * Keeps an AMap location client running and, on a fixed 45-second timer, asks IncidentCaseUtils to
 * send a status post whenever a provider profile has been set. A single static ProviderState is
 * created lazily under the class lock and filled through the static setters that ServiceProxy
 * calls. It holds the incident case, profile and driver status, plus the address, distance and ETA
 * taken from route-update and current-address broadcasts. Each accepted fix is stored in
 * ProviderLocationManager and rebroadcast as a location-changed action, which this service's own
 * receiver picks up. onCreate starts the companion route service, receiver, client and timer, and
 * onDestroy stops them.
 */
package com.peldetra.hexalitepa.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.services.filter.ServiceCheckerImpl;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseUtils;
import com.peldetra.hexalitepa.util.TextFormatUtils;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ProviderProfileVO;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ProviderLocationService extends HexaliteService {

	private static final String TAG = "ProviderLocationService";

	/**
	 * The timer and its task are created together in onCreate and cleared together in onDestroy,
	 * so both being null means no schedule exists; this keeps a repeated onCreate call from adding
	 * a second schedule.
	 */
	private Timer mSendLocationTimer = null;
	private TimerTask mSendLocationTimerTask = null;

	/**
	 * Period of the status post in milliseconds: 45 * 1000 = 45000 ms.
	 */
	public static final long sSEND_LOCATION_INTERVAL = 45 * 1000;

	private final IBinder mBinder = new LocalBinder();
	private RouteUpdateReceiver fetchRouteUpdatedReciever;
	
	/**
	 * Static so the static setters can fill it before any service instance exists and so it
	 * outlives a single instance; the setters write it while holding the class lock.
	 */
	private static ProviderState objectSaveUpdateLocation;
	
	private AMapLocationClient locationClient;
	private AMapLocation location;
	
	private JSONObject bodySent;

	/**
	 * Binder returned to bound clients; gives direct access to this service.
	 */
	public class LocalBinder extends Binder {
		public ProviderLocationService getService() {
			return ProviderLocationService.this;
		}
	}

	/**
	 * Asks ServiceCheckerImpl whether FetchRouteUpdateMonitoringService is running and issues a
	 * start request only when it is not.
	 */
	private void ensureFetchRouteService() {
		if (!new ServiceCheckerImpl(getApplicationContext()).isRunning(
				FetchRouteUpdateMonitoringService.class)) {
			startService(new Intent(this, FetchRouteUpdateMonitoringService.class));
		}
	}

	/**
	 * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so only broadcasts from
	 * inside the app reach it; lower levels use the two-argument overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Static synchronized, so it takes the same class lock as the static setters and
	 * getDriverStatus, and at most one ProviderState is created.
	 */
	private static synchronized void initProviderState() {
		if (objectSaveUpdateLocation == null) {
			objectSaveUpdateLocation = new ProviderState();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The null check stops the receiver from being registered again when onCreate runs a
		// second time on the same instance, as ServiceProxy does after binding.
		if (fetchRouteUpdatedReciever == null) {
			fetchRouteUpdatedReciever = new RouteUpdateReceiver();

			// One receiver instance serves all three actions; onReceive tells them apart by action
			// string.
			registerAppReceiver(fetchRouteUpdatedReciever, new IntentFilter("com.peldetra.hexlaitepa.common.ACTION_ROUTE_UPDATED"));

			registerAppReceiver(fetchRouteUpdatedReciever, new IntentFilter("com.peldetra.hexlaitepa.common.ACTION_LOCATION_CHANGED"));

			registerAppReceiver(fetchRouteUpdatedReciever, new IntentFilter("com.peldetra.hexlaitepa.common.ACTION_CURRENT_ADDRESS"));
		}

		ensureFetchRouteService();

		// Same lazy creation as initProviderState, done inline so creation is logged.
		synchronized (ProviderLocationService.class) {
			if (objectSaveUpdateLocation == null) {
				objectSaveUpdateLocation = new ProviderState();
				
				Log.d(TAG, "Object save update location is null");
			}
		}

		startLocationClient();

		if (mSendLocationTimerTask == null && mSendLocationTimer == null) {
			mSendLocationTimer = new Timer();
			mSendLocationTimerTask = new TimerTask() {

				@Override
				public void run() {
					try {
						triggerUpdate();
					} catch (Exception e) {
						IncidentCaseUtils.sendPostStatusComplete(getApplicationContext(), e.getMessage());
						Log.e(TAG, "mSendLocationTimerTask.run", e);
					}
				}

			};

			// Delay 0 runs the first post attempt at once, then every 45000 ms; with fixed-rate
			// scheduling, runs delayed by a busy or sleeping device are made up in quick
			// succession.
			mSendLocationTimer.scheduleAtFixedRate(mSendLocationTimerTask, 0, sSEND_LOCATION_INTERVAL);
		}
		
		// Seeds ProviderLocationManager with the last known or stored location before the first
		// live fix arrives.
		updateLastLocation();
	}
	
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			// Only fixes with error code 0 are accepted; failed fixes leave the cached location
			// unchanged.
			if (loc != null && loc.getErrorCode() == 0) {
				location = loc;
				
				ProviderLocationManager.setLastLocation(location);
				
				// Sent after ProviderLocationManager is updated, so receivers that read the
				// manager see this fix.
				broadcastLocationChanged(loc);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (fetchRouteUpdatedReciever != null) {
			unregisterReceiver(fetchRouteUpdatedReciever);
		}
		
		fetchRouteUpdatedReciever = null;

		// Stops the status-post timer and the location client, so neither keeps running after the
		// service is gone and a new instance does not add a second of each.
		if (mSendLocationTimer != null) {
			mSendLocationTimer.cancel();
		}
		mSendLocationTimer = null;
		mSendLocationTimerTask = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
		
		// Stops the companion route service that ensureFetchRouteService started.
		stopService(new Intent(this, FetchRouteUpdateMonitoringService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Runs on every start request, including each firing of the ServiceAlarms alarm, so the
		// companion service and shared state are restored if they were lost; START_STICKY asks the
		// system to recreate the service after it is killed.
		ensureFetchRouteService();

		initProviderState();

		return START_STICKY;
	}

	/**
	 * Entry point for ServiceProxy; posts with no callback.
	 */
	public synchronized void updateLastObject() {
		startUpdateLastObjectNow(null);
	}

	public static synchronized void setIncidentCaseVO(
			IncidentCaseVO incidentCase) {
		initProviderState();

		if (objectSaveUpdateLocation != null) {
			objectSaveUpdateLocation.incidentCase = incidentCase;
		}
	}

	public static synchronized void setDriverStatus(DriverStatus status) {
		initProviderState();

		if (objectSaveUpdateLocation != null) {
			objectSaveUpdateLocation.status = status;
		}
	}

	public static synchronized void setProviderProfile(ProviderProfileVO provider) {
		initProviderState();

		if (objectSaveUpdateLocation != null) {
			objectSaveUpdateLocation.profile = provider;
		}
	}

	/**
	 * Falls back to AVAILABLE only when no ProviderState exists; once one exists it returns the
	 * stored status, which stays null until setDriverStatus is called.
	 */
	public static synchronized DriverStatus getDriverStatus() {
		if (objectSaveUpdateLocation != null) {
			return objectSaveUpdateLocation.status;
		}

		return DriverStatus.AVAILABLE;
	}
	
	/**
	 * High-accuracy mode with GPS not given priority, a 30000 ms HTTP timeout, a continuous fix
	 * every 2000 ms with address data, Wi-Fi scanning on, sensors off and mock locations accepted.
	 */
	private AMapLocationClientOption createLocationOption() {
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setGpsFirst(false);
		option.setHttpTimeOut(30000);
		option.setInterval(2000);
		option.setNeedAddress(true);
		option.setOnceLocation(false);
		option.setOnceLocationLatest(false);
		
		// This protocol setter is static, so it applies to every location client in the process,
		// not just this option.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

		option.setSensorEnable(false);
		option.setWifiScan(true);
		option.setMockEnable(true); // simulator
		return option;
	}
	
	/**
	 * Creates and configures the client only once and starts it only if it is not already running,
	 * so calling this again does not restart location updates.
	 */
	private void startLocationClient() {
		if (locationClient == null) {
			locationClient = new AMapLocationClient(getApplicationContext());

			AMapLocationClientOption option = createLocationOption();
			locationClient.setLocationOption(option);

			locationClient.setLocationListener(locationListener);
		}

		if (!locationClient.isStarted()) {
			locationClient.startLocation();
		}
	}
	
	/**
	 * Needs locationClient to be non-null, which onCreate ensures by calling startLocationClient
	 * first. A fix with longitude or latitude exactly 0 is rejected: for example lon 0.0 with lat
	 * 31.2 falls back to the stored location, which may itself be null.
	 */
	private AMapLocation getLastValidLocation() {
		AMapLocation loc = locationClient.getLastKnownLocation();
		if (loc != null
				&& Double.compare(loc.getLongitude(), 0) != 0
				&& Double.compare(loc.getLatitude(), 0) != 0) {
			return loc;
		} else {
			// fall back to the location stored in preferences
			loc = (AMapLocation) AppPreferences.getLastLocation(this);
			
			return loc;
		}
	}
	
	/**
	 * ProviderLocationManager is updated only when a location was found, so an earlier value is
	 * not replaced by null.
	 */
	private void updateLastLocation() {
		AMapLocation loc = getLastValidLocation();
		if (loc!=null) {
			ProviderLocationManager.setLastLocation(loc);
		}
	}

	// Shared state that is sent with each periodic location update
	private static class ProviderState {
		IncidentCaseVO incidentCase;
		ProviderProfileVO profile;
		DriverStatus status;

		String address;
		String province;
		String city;
		String district;

		long distance;
		long eta;
	}

	/**
	 * In the code shown it is invoked only with ok = false, when no provider profile has been set.
	 */
	public interface ResultCallback {
		void onResult(boolean ok, String msg);
	}

	private synchronized void triggerUpdate() {
		updateATime(null);
	}

	/**
	 * Instance-synchronized so the timer thread, the receiver and ServiceProxy calls do not
	 * overlap. With no state it does nothing; with a profile it starts a status post; without one
	 * it reports failure to the callback if given. Exceptions are passed to sendPostStatusComplete
	 * and logged instead of propagating to the timer.
	 */
	private synchronized void updateATime(final ResultCallback callback) {

		try {
			if (objectSaveUpdateLocation != null) {

				if (objectSaveUpdateLocation.profile != null) {

					IncidentCaseUtils.sendStartPostStatus(getApplicationContext());
				} else {
					if (callback != null) {
						callback.onResult(false, "Provider info is null");
					}
				}
			}
		} catch (Exception e) {
			IncidentCaseUtils.sendPostStatusComplete(getApplicationContext(), e.getMessage());
			Log.e(TAG, "updateATime", e);
		}
	}
	
	/**
	 * The fix is not put in the intent; receivers read it from ProviderLocationManager. The
	 * package is set so the broadcast stays inside the app.
	 */
	private static void broadcastLocationChanged(Location loc) {
		Context appContext = HexaliteApplication.getAppContext();
		Intent intent = new Intent("com.peldetra.hexlaitepa.common.ACTION_LOCATION_CHANGED");
		intent.setPackage(appContext.getPackageName());
		appContext.sendBroadcast(intent);
	}

	public synchronized void startUpdateLastObjectNow(final ResultCallback callback) {
		try {
			updateATime(callback);
		} catch (Exception e) {
			IncidentCaseUtils.sendPostStatusComplete(getApplicationContext(), e.getMessage());
			Log.e(TAG, "startUpdateLastObjectNow", e);
		}
	}

	/**
	 * Requires objectSaveUpdateLocation to be non-null; the receiver checks this before calling.
	 */
	private void resetProviderState() {
		objectSaveUpdateLocation.address = null;
		objectSaveUpdateLocation.province = null;
		objectSaveUpdateLocation.city = null;
		objectSaveUpdateLocation.district = null;

		objectSaveUpdateLocation.distance = 0;
		objectSaveUpdateLocation.eta = 0;
	}

	class RouteUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both route-updated and current-address actions update the address fields; the
			// comparison ignores case.
			if (intent.getAction().equalsIgnoreCase(
					"com.peldetra.hexlaitepa.common.ACTION_ROUTE_UPDATED")
					|| intent.getAction().equalsIgnoreCase(
							"com.peldetra.hexlaitepa.common.ACTION_CURRENT_ADDRESS")) {

				Log.d(TAG, " Provider location service got route updated");

				if (objectSaveUpdateLocation != null) {
					// Blank extras do not overwrite stored values, so partial updates merge: a new
					// city with a blank district keeps the earlier district.
					if (objectSaveUpdateLocation.incidentCase != null) {
						String address = intent.getStringExtra("address");
						String province = intent.getStringExtra("province");
						String city = intent.getStringExtra("city");
						String district = intent.getStringExtra("district");

						if (!TextFormatUtils.isBlank(address)) {
							objectSaveUpdateLocation.address = address;
						}

						if (!TextFormatUtils.isBlank(province)) {
							objectSaveUpdateLocation.province = province;
						}

						if (!TextFormatUtils.isBlank(city)) {
							objectSaveUpdateLocation.city = city;
						}

						if (!TextFormatUtils.isBlank(district)) {
							objectSaveUpdateLocation.district = district;
						}

						// Only route-updated intents carry distance and ETA; a missing extra is
						// stored as 0.
						if (intent.getAction().equalsIgnoreCase(
								"com.peldetra.hexlaitepa.common.ACTION_ROUTE_UPDATED")) {
							objectSaveUpdateLocation.distance = intent
									.getLongExtra("distance", 0);
							objectSaveUpdateLocation.eta = intent.getLongExtra(
									"eta", 0);
						}

						triggerUpdate();
					} else {
						// With no incident case, address and route data are cleared before
						// posting, so the post does not carry data from a finished case.
						resetProviderState();

						triggerUpdate();
					}
				}
			} else if (intent.getAction().equalsIgnoreCase("com.peldetra.hexlaitepa.common.ACTION_LOCATION_CHANGED")) {
				// Refreshes this service's cached fix from the manager that the listener updated
				// before broadcasting.
				location = ProviderLocationManager.getLastLocation();
			}
		}

		
	}

}
