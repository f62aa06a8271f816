/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.RegeocodeQuery
 * (com.amap.api:search): a reverse-geocode request for a point within a radius (metres).
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private LatLonPoint point;
    private float radius;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public float getRadius() {
        return radius;
    }
}
