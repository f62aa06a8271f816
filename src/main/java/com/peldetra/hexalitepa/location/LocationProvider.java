/*
 * Process-wide singleton that builds the geo-tracking payload from the last known location and the
 * active incident case, then posts it through GeoTrackingApi. The update service switches
 * cachingRequired from its upload callbacks. While caching is off, each build starts a new
 * one-point list and refreshes the city, province, address and case fields. While it is on, each
 * build appends a point to the list kept from earlier builds. The same LocationUpdateRequest
 * instance is reused for every upload.
 */
package com.peldetra.hexalitepa.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.DateUtil;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.util.IncidentCaseUtils;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.IncidentCaseVOList;
import com.peldetra.hexalitepa.vo.LoginSession;
import com.peldetra.hexalitepa.vo.ProviderProfileVO;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Callback;

public class LocationProvider {
    private static final String TAG = "LocationProvider";

    private GeoTrackingApi mLocationService;
    private Context mContext;
    /**
     * Created on the first build and reused afterwards; each build either swaps or grows the
     * points list inside it.
     */
    private LocationUpdateRequest geoTrackingObject;
    /**
     * Null until the first buildGeoTrackingObject call.
     */
    private ArrayList<GeoTrackPoint> geoTrackingLatLongObjects;
    /**
     * Set after a connection-level upload failure and cleared after any HTTP response.
     */
    private boolean cachingRequired = false;

    private static LocationProvider instance;

    private LocationProvider(Context context, GeoTrackingApi geoTrackingApi) {
        mContext = context;
        mLocationService = geoTrackingApi;
    }

    public static synchronized LocationProvider getInstance(Context context) {
        if (instance == null) {
            // The first caller's Context is kept for the singleton's lifetime; the update service
            // passes the application context.
            instance = new LocationProvider(context, RestServiceFactory.create2(GeoTrackingApi.class));
        }
        return instance;
    }

    public static boolean isValidLocation(Location location) {
        if (location != null) {
            // Example: a fix at latitude 0.0 is rejected whatever its longitude, so exactly zero
            // on either axis counts as no location.
            if (Double.compare(location.getLatitude(), 0D) != 0
                    && Double.compare(location.getLongitude(), 0D) != 0) {
                return true;
            }
        }
        return false;
    }

    void enableCaching() {
        cachingRequired = true;
    }

    void disableCaching() {
        cachingRequired = false;
    }

    void clearTrackingPoints() {
        // The list exists only after buildGeoTrackingObject has run; the update service calls this
        // only from an upload callback, so a build has already happened.
        geoTrackingLatLongObjects.clear();
    }

    private LocationUpdateRequest buildGeoTrackingObject() {

        // uploadLocation checks this same last location with isValidLocation before calling the
        // build.
        AMapLocation currentLocation = ProviderLocationManager
                .getLastLocation();
        IncidentCaseVOList incidentCaseVOArrayList = IncidentCaseHelper.getIncidentCases(mContext);
        IncidentCaseVO incidentCaseVO = IncidentCaseUtils.findActiveIncidentCase(incidentCaseVOArrayList);

        if (geoTrackingObject == null) {
            geoTrackingObject = new LocationUpdateRequest();
            geoTrackingLatLongObjects = new ArrayList<GeoTrackPoint>();
        }

        // Example: a build without caching sends [p1]; a network failure turns caching on, so the
        // next build sends [p1, p2]; after that response caching is off, and the following build
        // sends only [p3].
        if (cachingRequired) {

            GeoTrackPoint p1 = new GeoTrackPoint();
            p1.setLatitude(currentLocation.getLatitude());
            p1.setLongitude(currentLocation.getLongitude());
            p1.setTimestamp(DateUtil.formatTimestamp(new Date()));
            p1.setCaseStatus(incidentCaseVO != null ? incidentCaseVO.getRequestStatus().toString() : "null");
            geoTrackingLatLongObjects.add(p1);

            // In caching mode, city, province, address and case id keep the values from the last
            // non-caching build.
            geoTrackingObject.setPointsArray(geoTrackingLatLongObjects);

        } else {
            // clear the list managed in global scope, which will be sent to server
            geoTrackingLatLongObjects = new ArrayList<GeoTrackPoint>();

            GeoTrackPoint p2 = new GeoTrackPoint();
            p2.setLatitude(currentLocation.getLatitude());
            p2.setLongitude(currentLocation.getLongitude());
            p2.setTimestamp(DateUtil.formatTimestamp(new Date()));
            p2.setCaseStatus(incidentCaseVO != null ? incidentCaseVO.getRequestStatus().toString() : "null");
            geoTrackingLatLongObjects.add(p2);

            // set the list that is reinitialized, which will be sent to server
            geoTrackingObject.setPointsArray(geoTrackingLatLongObjects);

            // Both ids come from the location's adCode: for "123456" the city id is "123400" and
            // the province id "120000"; an empty adCode gives the text "null", and a non-empty one
            // needs at least four characters.
            geoTrackingObject.setCityId(!currentLocation.getAdCode().isEmpty() ? currentLocation.getAdCode().substring(0, 4).concat("00") : "null");
            geoTrackingObject.setProvinceId(!currentLocation.getAdCode().isEmpty() ? currentLocation.getAdCode().substring(0, 2).concat("0000") : "null");
            geoTrackingObject.setAddress(currentLocation.getAddress());
            // With no active case the literal text "null" is sent, not a JSON null.
            geoTrackingObject.setCaseId(incidentCaseVO != null ? String.valueOf(incidentCaseVO.getCaseId()) : "null");

        }

        Log.d(TAG, "getGeoTrackingObject: " + geoTrackingObject);
        return geoTrackingObject;
    }


    public void uploadLocation(Callback<ResponseBody> callback) {

        LoginSession session = AppPreferences.getLoginInfo(mContext);
        ProviderProfileVO profile = AppPreferences.getProviderInfo(mContext);
        boolean isLocationValid = LocationProvider
                .isValidLocation(ProviderLocationManager.getLastLocation());

        // If any of these checks fails, nothing is enqueued and the callback is never called.
        if (session != null && profile != null && isLocationValid) {


            // The login display name goes into the Authorization header.
            mLocationService.postGeoTrack(AppPreferences.getLoginDisplayName(mContext), buildGeoTrackingObject()).enqueue(callback);

        }
    }

}
