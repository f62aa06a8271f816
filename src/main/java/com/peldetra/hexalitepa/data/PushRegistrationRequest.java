/*
 * Request body that sends a push registration id and a phone type under the JSON keys
 * jPushRegistrationId and phoneType. Both are set once, in the constructor.
 */
package com.peldetra.hexalitepa.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushRegistrationRequest {
    @SerializedName(value = "jPushRegistrationId")
    @Expose
    private String jPushRegistrationId;

    @SerializedName(value = "phoneType")
    @Expose
    private String phoneType;

    public PushRegistrationRequest(String jPushRegistrationId, String phoneType){
        this.jPushRegistrationId = jPushRegistrationId;
        this.phoneType = phoneType;
    }
}
