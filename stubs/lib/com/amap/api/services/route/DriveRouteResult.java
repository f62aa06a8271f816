/*
 * Stand-in for AMap's search SDK class com.amap.api.services.route.DriveRouteResult
 * (com.amap.api:search): the driving paths found by RouteSearch.calculateDriveRouteAsyn.
 */
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class DriveRouteResult extends RouteResult {

    private List<DrivePath> paths = new ArrayList<>();

    public DriveRouteResult() {
    }

    public List<DrivePath> getPaths() {
        return paths;
    }

    public void setPaths(List<DrivePath> paths) {
        this.paths = paths;
    }
}
