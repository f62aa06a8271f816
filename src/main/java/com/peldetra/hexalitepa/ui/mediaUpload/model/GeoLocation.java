/*
 * Immutable latitude and longitude pair, set once through the constructor and collected in
 * MediaItem's location list.
 */
package com.peldetra.hexalitepa.ui.mediaUpload.model;

public class GeoLocation {
    private double latitude;
    private double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }
}
