package com.peldetra.hexalitepa.api;

import com.peldetra.hexalitepa.data.TruckPageResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Pages of trucks free for assignment. page counts from 0; plateNumber filters by plate and is
 * left out of the query when null.
 */
public interface TruckListApi {

    @GET("driver/trucks")
    Call<TruckPageResponse> getAvailableTrucks(@Header("Authorization") String authorization,
                                              @Query("page") String page,
                                              @Query("plateNumber") String plateNumber);
}
