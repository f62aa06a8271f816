/*
 * Gson request body that sends the accepted policy version as userAcceptPolicy and the user id as
 * driverId, set through setters only.
 */
package com.peldetra.hexalitepa.ui.login;

import com.google.gson.annotations.SerializedName;

public class PolicyAcceptRequest {

    @SerializedName("userAcceptPolicy")
    private int acceptedPolicyVersion;

    @SerializedName("driverId")
    private long userId;

    public void setAcceptedPolicyVersion(int acceptedPolicyVersion) {
        this.acceptedPolicyVersion = acceptedPolicyVersion;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
