/*
 * Gson body of a geo-tracking upload: a list of GeoTrackPoint samples plus the city id, province
 * id, address and case id of the latest location. LocationProvider keeps one instance and refills
 * it before each post. The setters store references, so the points list set here is the same list
 * LocationProvider later appends to while caching.
 */
package com.peldetra.hexalitepa.location;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationUpdateRequest {

    // {Array of {location-lat, location-long, timestamp, status}, cityId, provinceId, current-address, case-id}
    @SerializedName("points")
    private List<GeoTrackPoint> pointsArray = null;
    @SerializedName("cityId")
    private String cityId;
    @SerializedName("provinceId")
    private String provinceId;
    @SerializedName("address")
    private String address;
    @SerializedName("caseId")
    private String caseId;

    public void setPointsArray(List<GeoTrackPoint> pointsArray) {
        this.pointsArray = pointsArray;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    @Override
    public String toString() {
        return "{" +
                "points=" + pointsArray +
                ", cityId='" + cityId + '\'' +
                ", provinceId='" + provinceId + '\'' +
                ", address='" + address + '\'' +
                ", caseId='" + caseId + '\'' +
                '}';
    }
}
