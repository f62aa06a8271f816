/*
 * Stand-in for AMap's search SDK class com.amap.api.services.route.DrivePath (com.amap.api:search):
 * one driving path made of steps. Same signature as the real class for getSteps()Ljava/util/List;,
 * which the served map2d DrivingRouteOverlay calls.
 */
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class DrivePath extends Path {

    private List<DriveStep> steps = new ArrayList<>();

    public DrivePath() {
    }

    public List<DriveStep> getSteps() {
        return steps;
    }

    public void setSteps(List<DriveStep> steps) {
        this.steps = steps;
    }
}
