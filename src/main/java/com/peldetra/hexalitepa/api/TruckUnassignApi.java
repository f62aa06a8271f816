package com.peldetra.hexalitepa.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Releases the truck assigned to the logged-in driver.
 */
public interface TruckUnassignApi {

    @POST("driver/unassignTruck")
    Observable<ResponseBody> unassignTruck(@Header("Authorization") String authorization);
}
