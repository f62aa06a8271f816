/*
 * Driver response states that Gson reads from the JSON names given in SerializedName. Each
 * constant carries the text that toString returns: some are the same as the JSON name, while the
 * status constants and their _CN variants carry their own display text.
 */
package com.peldetra.hexalitepa.ui.centerservice.dispatchlist;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public enum DriverResponseStatus {
    @SerializedName("RECEIVED")
    RECEIVED("RECEIVED"),

    @SerializedName("REJECTED_BY_DRIVER")
    REJECTED_BY_DRIVER("REJECTED_BY_DRIVER"),

    @SerializedName("ACCEPTED")
    ACCEPTED("ACCEPTED"),

    @SerializedName("ACCEPTED_CN")
    ACCEPTED_CN("接受任务"),

    @SerializedName("REJECTED_BY_DRIVER_STATUS")
    REJECTED_BY_DRIVER_STATUS("Rejected by driver"),

    @SerializedName("REJECTED_BY_DRIVER_STATUS_CN")
    REJECTED_BY_DRIVER_STATUS_CN("技师拒绝"),

    @SerializedName("DRIVER_TIMEOUT_STATUS")
    DRIVER_TIMEOUT_STATUS("Driver Timeout"),

    @SerializedName("DRIVER_TIMEOUT_STATUS_CN")
    DRIVER_TIMEOUT_STATUS_CN("技师超时");

    /**
     * toString returns this display text rather than the constant name, so string concatenation
     * shows it; name() still returns the constant.
     */
    private String name;

    DriverResponseStatus(String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
