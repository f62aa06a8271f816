/*
 * Stand-in for AMap's search SDK class com.amap.api.services.geocoder.RegeocodeAddress
 * (com.amap.api:search): the address parts of a reverse-geocode answer.
 */
package com.amap.api.services.geocoder;

/**
 * Address parts of a reverse-geocode answer, kept as plain fields with getters and setters; each
 * field stays null until it is set.
 */
public class RegeocodeAddress {

    private String formatAddress;
    private String province;
    private String city;
    private String cityCode;
    private String district;
    private String township;

    public RegeocodeAddress() {
    }

    public final String getFormatAddress() {
        return formatAddress;
    }

    public final void setFormatAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public final String getProvince() {
        return province;
    }

    public final void setProvince(String province) {
        this.province = province;
    }

    public final String getCity() {
        return city;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getCityCode() {
        return cityCode;
    }

    public final void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public final String getDistrict() {
        return district;
    }

    public final void setDistrict(String district) {
        this.district = district;
    }

    public final String getTownship() {
        return township;
    }

    public final void setTownship(String township) {
        this.township = township;
    }
}
