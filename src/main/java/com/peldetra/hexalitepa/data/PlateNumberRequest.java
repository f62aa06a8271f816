/*
 * Builds a request body holding one plate number.
 */
package com.peldetra.hexalitepa.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * PlateNumber request body
 */
public class PlateNumberRequest {
    @Expose
    @SerializedName("plateNumber")
    private String plateNumber;

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }
}
