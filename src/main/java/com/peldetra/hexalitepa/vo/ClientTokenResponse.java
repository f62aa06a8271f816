package com.peldetra.hexalitepa.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Client-credential token response; only the access token is read.
 */
public class ClientTokenResponse {

    @SerializedName("access_token")
    public String accessToken;
}
