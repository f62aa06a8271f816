/*
 * Holds a single server time string decoded by Gson.
 */
package com.peldetra.hexalitepa.data;

import com.google.gson.annotations.SerializedName;

public class CurrentTimeResponse {
   @SerializedName("currentTime")
    public String currentTime;
}
