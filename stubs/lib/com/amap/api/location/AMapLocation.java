/*
 * Stand-in for AMap's location SDK class com.amap.api.location.AMapLocation (com.amap.api:location):
 * a device fix, i.e. an android.location.Location with AMap's error code and reverse-geocoded
 * address parts. Only the members the app calls. The fixes come from AMapLocationClient.deliverFix.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * An android.location.Location that also carries AMap's error code and message, which start as 0
 * and "success", and address parts, which start empty; copying from another AMapLocation carries
 * these fields over as well.
 */
public class AMapLocation extends Location {

    /** Error code of a usable fix. */
    public static final int LOCATION_SUCCESS = 0;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String address = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String adCode = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
        if (location instanceof AMapLocation) {
            AMapLocation other = (AMapLocation) location;
            errorCode = other.errorCode;
            errorInfo = other.errorInfo;
            address = other.address;
            province = other.province;
            city = other.city;
            district = other.district;
            adCode = other.adCode;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }
}
