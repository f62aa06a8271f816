/*
 * Stand-in for AMap's location SDK interface com.amap.api.location.AMapLocationListener
 * (com.amap.api:location): the callback that receives each fix of an AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
