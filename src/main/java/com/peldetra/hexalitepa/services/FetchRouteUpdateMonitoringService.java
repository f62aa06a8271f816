/*
 * Bound service that acts as the listener for AMap drive route searches and turns each result into
 * a broadcast. When a result has paths, it sums distance and duration over the first path's steps.
 * It then reverse-geocodes the route's start point and broadcasts the route, the figures and the
 * address parts. When a result has no paths, it reverse-geocodes the current location instead and
 * broadcasts only the address. A static flag marks a fetch in progress; it is cleared when a
 * geocode answers or fails, or when the end point is set to null.
 */
package com.peldetra.hexalitepa.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.TextFormatUtils;

public class FetchRouteUpdateMonitoringService extends HexaliteService implements RouteSearch.OnRouteSearchListener {
	private static final String TAG = FetchRouteUpdateMonitoringService.class.getSimpleName();
	private static final long TIME_RUN = 15000;

	private final IBinder mBinder = new LocalBinder();
	private long lastSystemTime;
	private int drivingMode = 0;
	private RouteSearch routeSearch;
	private DrivePath routePath;
	/**
	 * Static, so every instance shares it; it is sent as the route's end point.
	 */
	private static Location endPointLocation;
	private Location location;
	private LocationUpdateReceiver locationUpdateReceiver;
	private long distance, eta;

	/**
	 * Static and shared; no code here sets it to true.
	 */
	private static boolean fetchingRoute = false;

	private static void clearFetchingRoute() {
		fetchingRoute = false;
	}

	/**
	 * Passing null also clears the in-progress flag.
	 */
	public static void setEndPointLocation(Location endPointLocation) {
		FetchRouteUpdateMonitoringService.endPointLocation = endPointLocation;
		if (endPointLocation == null) {
			clearFetchingRoute();
		}
	}

	public void setRoutePath(DrivePath routePath) {
		this.routePath = routePath;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Fetch route update service created");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only unregisters a receiver that was assigned, which avoids an exception for an
		// unregistered receiver.
		if(locationUpdateReceiver != null){
			unregisterReceiver(locationUpdateReceiver);
		}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
		// A null result or a null path list falls back to an address-only broadcast; the error
		// code is not checked.
		if (driveRouteResult == null || driveRouteResult.getPaths() == null) {
			final long start = System.currentTimeMillis();

			GeocodeSearch gs = new GeocodeSearch(getApplicationContext());
			gs.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
				@Override
				public void onRegeocodeSearched(RegeocodeResult result, int code) {
					if (result != null && result.getRegeocodeAddress() != null) {
						RegeocodeAddress address = result.getRegeocodeAddress();
						// Blank address parts become empty strings, so these four extras are never
						// null.
						String formattedAddress = TextFormatUtils.isBlank(address.getFormatAddress()) ? "" : address.getFormatAddress();
						String city = TextFormatUtils.isBlank(address.getCity()) ? "" : address.getCity();
						String province = TextFormatUtils.isBlank(address.getProvince()) ? "" : address.getProvince();
						String district = TextFormatUtils.isBlank(address.getDistrict()) ? "" : address.getDistrict();

						Intent locationUpdate = new Intent("com.peldetra.hexlaitepa.common.ACTION_CURRENT_ADDRESS");
						locationUpdate.putExtra("address", formattedAddress);
						locationUpdate.putExtra("city", city);
						locationUpdate.putExtra("province", province);
						locationUpdate.putExtra("district", district);
						sendBroadcast(locationUpdate);
						Log.d(TAG, "Operation in time -> " + (System.currentTimeMillis() - start));
					}
					// Cleared whether or not an address came back.
					clearFetchingRoute();
				}

				@Override
				public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
				}
			});
			try {
				// Any exception while building or sending the query, including a null location
				// field, clears the flag so that fetching is not left marked in progress.
				gs.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(location.getLatitude(), location.getLongitude()), 1000, ""));
			} catch (Exception ioException) {
				Log.e(TAG, "onDriveRouteSearched: ", ioException);
				AnalyticsTracker.trackError(ioException);
				clearFetchingRoute();
			}

		} else if (driveRouteResult.getPaths().size() > 0) {
			// Only the first path is used; this duration is logged, while the broadcast ETA comes
			// from the step sum below.
			long ETADuration = driveRouteResult.getPaths().get(0).getDuration();

			Log.d(TAG, " ETA Duration -> " + ETADuration);
			setRoutePath(driveRouteResult.getPaths().get(0));
			Intent locationUpdate = new Intent("com.peldetra.hexlaitepa.common.ACTION_ROUTE_UPDATED");
			// The intent is built now and filled in later by the geocode listener, which captures
			// it.
			locationUpdate.putExtra("startRoute", this.location);
			locationUpdate.putExtra("endRoute", endPointLocation);

			// The fields are reset, then summed over the steps. The += narrows each running sum to
			// long, so fractions are dropped: steps of 300.6 and 700.7 give 300, then 1000.
			distance = 0;
			eta = 0;
			for (DriveStep driveStep : driveRouteResult.getPaths().get(0).getSteps()) {
				distance += driveStep.getDistance();
				eta += driveStep.getDuration();
			}

			final long start = System.currentTimeMillis();

			GeocodeSearch gs = new GeocodeSearch(getApplicationContext());
			gs.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
				@Override
				public void onRegeocodeSearched(RegeocodeResult result, int code) {
					if (result != null && result.getRegeocodeAddress() != null) {
						RegeocodeAddress address = result.getRegeocodeAddress();

						StringBuilder stringBuilder = new StringBuilder();
						String formattedAddress = TextFormatUtils.isBlank(address.getFormatAddress()) ? "" : address.getFormatAddress();
						String city = TextFormatUtils.isBlank(address.getCity()) ? "" : address.getCity();
						String province = TextFormatUtils.isBlank(address.getProvince()) ? "" : address.getProvince();
						String township = TextFormatUtils.isBlank(address.getTownship()) ? "" : address.getTownship();
						String district = TextFormatUtils.isBlank(address.getDistrict()) ? "" : address.getDistrict();
						String citycode = address.getCityCode();
						stringBuilder.append(formattedAddress).append(city + "/").append(province + "/").append(township + "/").append(citycode + "/");

						locationUpdate.putExtra("eta", eta);
						locationUpdate.putExtra("distance", distance);
						locationUpdate.putExtra("address", formattedAddress);
						locationUpdate.putExtra("city", city);
						locationUpdate.putExtra("province", province);
						locationUpdate.putExtra("district", district);
						sendBroadcast(locationUpdate);
						Log.d(TAG, "GeocodeSearch Operation take time -> " + (System.currentTimeMillis() - start));
					} else {
						// With no address, the route, ETA and distance are still broadcast, with
						// empty address fields.
						locationUpdate.putExtra("eta", eta);
						locationUpdate.putExtra("distance", distance);
						locationUpdate.putExtra("address", "");
						locationUpdate.putExtra("province", "");
						locationUpdate.putExtra("district", "");
						locationUpdate.putExtra("city", "");
						sendBroadcast(locationUpdate);
					}
					clearFetchingRoute();
				}

				@Override
				public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
				}
			});
			Log.d(TAG, " Start Query geo code query");
			try {
				// Geocodes the start position taken from the route result, not the location field.
				gs.getFromLocationAsyn(new RegeocodeQuery(driveRouteResult.getStartPos(), 1000, ""));
			} catch (Exception ioException) {
				Log.e(TAG, "onDriveRouteSearched: ", ioException);
				AnalyticsTracker.trackError(ioException);
				clearFetchingRoute();
			}
		}
	}

	/**
	 * Only drive results are handled; bus, ride and walk results are ignored.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

	}

	@Override
	public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Service Fetch route start");
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * Clients that bind get this service instance directly through getService.
	 */
	public class LocalBinder extends Binder {
		public FetchRouteUpdateMonitoringService getService() {
			return FetchRouteUpdateMonitoringService.this;
		}
	}

	/**
	 * Its onReceive is empty, so any broadcast delivered to it has no effect.
	 */
	class LocationUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
