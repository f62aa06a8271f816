/*
 * Static facade that binds to ProviderLocationService and FetchRouteUpdateMonitoringService and
 * forwards profile, status, incident case and end-point updates to them. The service references
 * are static fields set when a bind callback delivers the matching LocalBinder, and cleared on
 * disconnect or in unbindServices. When a call needs the provider service before it is bound, it
 * stores a ReadyListener in onServiceListener and starts binding; providerConnection runs that
 * listener when the binder arrives. Public methods synchronize on the class, so they do not
 * interleave with each other.
 */
package com.peldetra.hexalitepa.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ProviderProfileVO;

public class ServiceProxy {

	private static String TAG = "com.peldetra.hexalitepa.services.b";

	private static Context context;
	private static ProviderLocationService providerLocationService;

	private static FetchRouteUpdateMonitoringService fetchRouteUpdateMonitoringService;

	/**
	 * Single slot: each assignment replaces any pending action, so only the latest request runs on
	 * connect.
	 */
	public static ReadyListener onServiceListener;
	public static ReadyListener onServiceFetchRouteUpdatedListener;

	static ServiceConnection providerConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {

			// The instanceof check leaves the fields untouched if a different binder type is
			// delivered.
			if (binder instanceof ProviderLocationService.LocalBinder) {

				providerLocationService = ((ProviderLocationService.LocalBinder) binder)
						.getService();

				// Calls onCreate on the bound instance; its null checks keep the receiver,
				// location client and timer from being set up twice, while the companion-service
				// check and last-location seeding run again.
				providerLocationService.onCreate();

				if (onServiceListener != null) {
					// Listener errors are logged rather than propagated; the listener is not
					// cleared after running, so a later reconnect runs it again.
					try {
						onServiceListener.onReady();
					} catch (Exception e) {
						Log.w(TAG, String.format(
								"Service listener error -> %s", e.getMessage()),
								e);
					}
				}
			}
		}

		// Called when the connection with the service disconnects unexpectedly
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Clearing the reference makes later calls bind again.
			providerLocationService = null;
			Log.d(HexaliteApplication.TAG, className + " disconnected ");
		}
	};

	static ServiceConnection fetchRouteConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {

			if (binder instanceof FetchRouteUpdateMonitoringService.LocalBinder) {

				fetchRouteUpdateMonitoringService = ((FetchRouteUpdateMonitoringService.LocalBinder) binder)
						.getService();

				// Same second onCreate as for the provider service; listener exceptions are not
				// caught here.
				fetchRouteUpdateMonitoringService.onCreate();

				if (onServiceFetchRouteUpdatedListener != null) {
					onServiceFetchRouteUpdatedListener.onReady();
				}
			}
		}

		// Called when the connection with the service disconnects unexpectedly
		@Override
		public void onServiceDisconnected(ComponentName className) {
			fetchRouteUpdateMonitoringService = null;
			Log.d(HexaliteApplication.TAG, className + " disconnected ");
		}
	};

	public static synchronized void stopMonitoring(Context context) {
		ServiceProxy.stopMonitoringWithCallback(context, null);
	}

	/**
	 * Clears the route end point and calls the callback synchronously before returning.
	 */
	public static synchronized void stopMonitoringWithCallback(
			Context context, DoneCallback callback) {

		FetchRouteUpdateMonitoringService.setEndPointLocation(null);

		if (callback != null) {
			callback.onDone();
		}
	}

	private static synchronized Intent createFetchRouteIntent(Context context) {
		Intent intent = new Intent(context, FetchRouteUpdateMonitoringService.class);

		return intent;
	}

	private static synchronized Intent createProviderIntent(Context context) {
		Intent intent = new Intent(context, ProviderLocationService.class);

		return intent;
	}

	/**
	 * Sets the end point, then posts at once if bound or queues the post; binding runs when either
	 * service is missing, and bindServices binds only the missing one.
	 */
	public static synchronized void pushLocation(Context context,
			Location location) {

		FetchRouteUpdateMonitoringService.setEndPointLocation(location);

		if (providerLocationService != null) {
			providerLocationService.updateLastObject();
		} else {

			onServiceListener = new ReadyListener() {

				@Override
				public void onReady() {
					if (providerLocationService != null) {
						providerLocationService.updateLastObject();
					}
				}
			};

		}

		if (providerLocationService == null
				|| fetchRouteUpdateMonitoringService == null) {
			bindServices(context);
		}
	}

	/**
	 * Each service is bound only while its reference is null. References are set later in the
	 * connection callbacks, so two calls before the first connect both issue bindService; bind
	 * errors are logged.
	 */
	public static synchronized void bindServices(Context context) {
		if (providerLocationService == null) {
			try {

				ServiceProxy.context = context;

				context.bindService(createProviderIntent(context),
						providerConnection, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				Log.e(TAG, "startProxy.providerLocationService", e);
			}

		}

		if (fetchRouteUpdateMonitoringService == null) {
			try {

				context.bindService(createFetchRouteIntent(context),
						fetchRouteConnection, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				Log.e(TAG, "startProxy.fetchRouteUpdateMonitoringService", e);
			}
		}

	}

	/**
	 * For each service, onDestroy is run on the bound instance first (stopping its timer, client
	 * and receiver), then the connection is unbound; the finally block clears the reference even
	 * when unbinding throws.
	 */
	public static synchronized void unbindServices(Context context) {

		if (providerConnection != null) {

			try {

				try {
					if (providerLocationService != null) {
						providerLocationService.onDestroy();
					}
				} catch (Exception e) {
					Log.e(TAG, "stopProxy.providerLocationService", e);
				}

				context.unbindService(providerConnection);
			} catch (Exception e) {

				Log.d(HexaliteApplication.TAG,
						"Stop proxy error -> " + e.getMessage(), e);

			} finally {
				providerLocationService = null;
			}
		}

		if (fetchRouteConnection != null) {

			try {

				try {
					if (fetchRouteUpdateMonitoringService != null) {
						fetchRouteUpdateMonitoringService.onDestroy();
					}
				} catch (Exception e) {
					Log.e(TAG, "stopProxy.fetchRouteServiceConnection", e);
				}

				context.unbindService(fetchRouteConnection);
			} catch (Exception e) {

				Log.d(HexaliteApplication.TAG,
						"Stop proxy error -> " + e.getMessage(), e);

			} finally {
				fetchRouteUpdateMonitoringService = null;
			}
		}

	}

	/**
	 * Profile and status are written to the shared state first, so the post made now or after
	 * binding carries them.
	 */
	public static synchronized void updateProvider(final Context context,
			final ProviderProfileVO provider, final DriverStatus status) {

		ProviderLocationService.setProviderProfile(provider);
		ProviderLocationService.setDriverStatus(status);

		if (providerLocationService != null) {
			providerLocationService.updateLastObject();
		} else {

			onServiceListener = new ReadyListener() {

				@Override
				public void onReady() {
					providerLocationService.updateLastObject();
				}
			};

			bindServices(context);
		}
	}

	/**
	 * Only stores the case; nothing is posted until the next timer tick or broadcast.
	 */
	public static synchronized void setIncidentCase(Context context,
			IncidentCaseVO incidentCase) {
		ProviderLocationService.setIncidentCaseVO(incidentCase);

	}

	public static synchronized void refreshService(Context context) {
		refreshServiceWithCallback(context, null);
	}

	/**
	 * When bound, the post and callback run immediately; otherwise both wait for the binder, and
	 * the callback is not called if binding never connects.
	 */
	public static synchronized void refreshServiceWithCallback(
			final Context context, final DoneCallback callback) {

		if (providerLocationService != null) {
			providerLocationService.updateLastObject();

			if (callback != null) {
				callback.onDone();
			}
		} else {

			onServiceListener = new ReadyListener() {

				@Override
				public void onReady() {
					if (providerLocationService != null) {
						providerLocationService.updateLastObject();
					}

					if (callback != null) {
						callback.onDone();
					}
				}
			};

			bindServices(context);
		}
	}

	public static synchronized void setStatus(DriverStatus status) {

		// Becoming AVAILABLE drops the incident case, so the next route or address broadcast
		// clears the stored address and route data.
		if (status == DriverStatus.AVAILABLE) {
			ProviderLocationService.setIncidentCaseVO(null);
		}

		ProviderLocationService.setDriverStatus(status);
	}

	public interface ReadyListener {
		void onReady();
	}

	public static synchronized void setProviderInfo(ProviderProfileVO profile) {
		ProviderLocationService.setProviderProfile(profile);
	}

	public interface DoneCallback {
		void onDone();
	}

}
