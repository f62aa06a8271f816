/*
 * Gson-serialised single location sample sent in the points array of a LocationUpdateRequest. The
 * setters fill it and the @SerializedName values fix the JSON keys. caseStatus holds the active
 * case's request status, or the literal text "null" when there is none.
 */
package com.peldetra.hexalitepa.location;

import com.google.gson.annotations.SerializedName;

public class GeoTrackPoint {

    // {location-lat, location-long, timestamp, status}
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("caseStatus")
    private String caseStatus;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setCaseStatus(String caseStatus) {
        this.caseStatus = caseStatus;
    }

    @Override
    public String toString() {
        // Appears in the debug log when LocationUpdateRequest prints its points list.
        return "{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", timestamp=" + timestamp +
                ", caseStatus=" + caseStatus +
                '}';
    }
}
