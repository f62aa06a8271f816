/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.RegeocodeResult
 * (com.amap.api:search): a reverse-geocode query and its address.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private RegeocodeAddress regeocodeAddress;

    public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        this.regeocodeAddress = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return regeocodeAddress;
    }
}
