package com.peldetra.hexalitepa.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Sets the logged-in driver's duty status; status is a DriverStatus name such as "ON_BREAK".
 */
public interface DriverStatusApi {

    @PUT("driver/status/{status}")
    Call<ResponseBody> updateDriverStatus(@Header("Authorization") String authorization, @Path("status") String status);
}
