/*
 * Kinds of service; @SerializedName makes Gson use the same text as each id. fromValue matches
 * case-insensitively, so "towing" gives TOWING, but null or unknown text falls back to RSA rather
 * than failing.
 */
package com.peldetra.hexalitepa.vo;

import com.google.gson.annotations.SerializedName;

public enum ServiceType {


    @SerializedName("RSA")
    RSA("RSA"),

    @SerializedName("TOWING")
    TOWING("TOWING"),

    @SerializedName("SPECIAL_ASSISTANCE")
    SPECIAL_ASSISTANCE("SPECIAL_ASSISTANCE");

    private String serviceTypeId;

    ServiceType(String id) {
        this.serviceTypeId = id;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public static ServiceType fromValue(final String expectedId) {
        for (int i = 0; i < values().length; i++) {
            if (values()[i].getServiceTypeId().equalsIgnoreCase(expectedId)) {
                return values()[i];
            }
        }
        return RSA;
    }
}
