/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.GeocodeResult
 * (com.amap.api:search): named by GeocodeSearch.OnGeocodeSearchListener; the app only reverse-geocodes.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {

    public GeocodeResult() {
    }
}
