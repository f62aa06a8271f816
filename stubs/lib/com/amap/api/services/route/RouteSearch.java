/*
 * Stand-in for AMap's search SDK class com.amap.api.services.route.RouteSearch (com.amap.api:search).
 * A real route comes from AMap's servers, which cannot be reached here, so calculateDriveRouteAsyn
 * computes a plain route from what the query gives: one straight step per leg (start, each pass-by
 * point, target), its length from the WGS84 distance and its duration at AVERAGE_SPEED_MPS. The
 * result is handed to the listener on the main thread, as AMap does, with code 1000 (success), or
 * with no result and code 1901 (invalid parameters) when the start or target is missing.
 * Only the members the app calls.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {

    /** AMap's success code. */
    public static final int CODE_SUCCESS = 1000;
    /** AMap's code for invalid user parameters. */
    public static final int CODE_INVALID_PARAMS = 1901;
    /** Average driving speed used for the durations: 40 km/h. */
    public static final double AVERAGE_SPEED_MPS = 40_000d / 3600d;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final List<LatLonPoint> passedByPoints;
        private final List<List<LatLonPoint>> avoidpolygons;
        private final String avoidRoad;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidpolygons = avoidpolygons;
            this.avoidRoad = avoidRoad;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return passedByPoints;
        }

        public List<List<LatLonPoint>> getAvoidpolygons() {
            return avoidpolygons;
        }

        public String getAvoidRoad() {
            return avoidRoad;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public DriveRouteResult calculateDriveRoute(DriveRouteQuery query) {
        FromAndTo fromAndTo = query != null ? query.getFromAndTo() : null;
        if (fromAndTo == null || fromAndTo.getFrom() == null || fromAndTo.getTo() == null) {
            return null;
        }
        List<LatLonPoint> points = new ArrayList<>();
        points.add(fromAndTo.getFrom());
        if (query.getPassedByPoints() != null) {
            points.addAll(query.getPassedByPoints());
        }
        points.add(fromAndTo.getTo());

        DrivePath path = new DrivePath();
        List<DriveStep> steps = new ArrayList<>();
        List<LatLonPoint> polyline = new ArrayList<>();
        float totalDistance = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            LatLonPoint a = points.get(i);
            LatLonPoint b = points.get(i + 1);
            float[] result = new float[1];
            Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
            DriveStep step = new DriveStep();
            List<LatLonPoint> line = new ArrayList<>();
            line.add(a.copy());
            line.add(b.copy());
            step.setPolyline(line);
            step.setDistance(result[0]);
            step.setDuration((float) (result[0] / AVERAGE_SPEED_MPS));
            step.setInstruction("drive " + Math.round(result[0]) + " m");
            steps.add(step);
            if (polyline.isEmpty()) {
                polyline.add(a.copy());
            }
            polyline.add(b.copy());
            totalDistance += result[0];
        }
        path.setSteps(steps);
        path.setPolyline(polyline);
        path.setDistance(totalDistance);
        path.setDuration(Math.round(totalDistance / AVERAGE_SPEED_MPS));

        DriveRouteResult routeResult = new DriveRouteResult();
        List<DrivePath> paths = new ArrayList<>();
        paths.add(path);
        routeResult.setPaths(paths);
        routeResult.setStartPos(fromAndTo.getFrom());
        routeResult.setTargetPos(fromAndTo.getTo());
        return routeResult;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        final DriveRouteResult result = calculateDriveRoute(query);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(result, result != null ? CODE_SUCCESS : CODE_INVALID_PARAMS);
                }
            }
        });
    }
}
