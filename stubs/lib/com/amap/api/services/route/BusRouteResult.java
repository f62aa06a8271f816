/*
 * Stand-in for AMap's search SDK class com.amap.api.services.route.BusRouteResult
 * (com.amap.api:search): named by RouteSearch.OnRouteSearchListener; the app searches driving routes only.
 */
package com.amap.api.services.route;

public class BusRouteResult extends RouteResult {

    public BusRouteResult() {
    }
}
