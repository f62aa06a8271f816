/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.GeocodeSearch
 * (com.amap.api:search). Reverse geocoding needs AMap's servers, so the addresses come from what a
 * test or the start gives through the static entry addAddress(point, address): a query is answered
 * with the given address nearest to its point within the query's radius (code 1000), and with no
 * result and code 1806 (AMap's "no connection" code) when none lies within it. The answer is handed
 * to the listener on the main thread, as AMap does. Only the members the app calls.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GeocodeSearch {

    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_NO_CONNECTION = 1806;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int errorCode);

        void onGeocodeSearched(GeocodeResult result, int errorCode);
    }

    private static final Map<LatLonPoint, RegeocodeAddress> ADDRESSES = new LinkedHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    /** Test/start entry: the address AMap would give for this point. */
    public static synchronized void addAddress(LatLonPoint point, RegeocodeAddress address) {
        ADDRESSES.put(point.copy(), address);
    }

    /** Test/start entry: forgets every address given. */
    public static synchronized void clearAddresses() {
        ADDRESSES.clear();
    }

    public final void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The given address nearest to the query point within the query radius, or null. */
    public final RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        RegeocodeAddress best = null;
        float bestDistance = Float.MAX_VALUE;
        synchronized (GeocodeSearch.class) {
            for (Map.Entry<LatLonPoint, RegeocodeAddress> entry : ADDRESSES.entrySet()) {
                float[] result = new float[1];
                Location.distanceBetween(point.getLatitude(), point.getLongitude(),
                        entry.getKey().getLatitude(), entry.getKey().getLongitude(), result);
                if (result[0] <= query.getRadius() && result[0] < bestDistance) {
                    bestDistance = result[0];
                    best = entry.getValue();
                }
            }
        }
        return best;
    }

    public final void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeAddress address = getFromLocation(query);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (address != null) {
                        listener.onRegeocodeSearched(new RegeocodeResult(query, address), CODE_SUCCESS);
                    } else {
                        listener.onRegeocodeSearched(null, CODE_NO_CONNECTION);
                    }
                }
            }
        });
    }
}
