package com.peldetra.hexalitepa.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Dispatcher heartbeat: tells the server the signed-in dispatcher is online. The caller passes the
 * full Authorization header value.
 */
public interface DispatcherApi {

    @POST("v1/dispatcher/online")
    Call<ResponseBody> setDispatcherOnline(@Header("Authorization") String authorization);
}
