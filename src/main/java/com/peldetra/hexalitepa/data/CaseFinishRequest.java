package com.peldetra.hexalitepa.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body carrying the phone number and the actual finish hour.
 */
public class CaseFinishRequest {
    /**
     * The JSON key is "phoneNumber" whatever the field's spelling, so renaming the field leaves
     * the wire format unchanged.
     */
    @SerializedName("phoneNumber")
    @Expose
    private String phoneNUmber;
    @Expose
    @SerializedName("actualFinishHour")
    private String actualFinishHour;

    public CaseFinishRequest(String phoneNUmber, String actualFinishHour) {
        this.phoneNUmber = phoneNUmber;
        this.actualFinishHour = actualFinishHour;
    }
}
