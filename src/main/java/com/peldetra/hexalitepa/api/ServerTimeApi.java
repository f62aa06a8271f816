package com.peldetra.hexalitepa.api;

import com.peldetra.hexalitepa.data.CurrentTimeResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * The server's clock, used as the upload time of evidence.
 */
public interface ServerTimeApi {

    @GET("driver/getServerTime")
    Call<CurrentTimeResponse> getServerTime(@Header("Authorization") String authorization);
}
