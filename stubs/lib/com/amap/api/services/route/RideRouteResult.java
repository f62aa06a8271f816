/*
 * Stand-in for AMap's search SDK class com.amap.api.services.route.RideRouteResult
 * (com.amap.api:search): named by RouteSearch.OnRouteSearchListener; the app searches driving routes only.
 */
package com.amap.api.services.route;

public class RideRouteResult extends RouteResult {

    public RideRouteResult() {
    }
}
