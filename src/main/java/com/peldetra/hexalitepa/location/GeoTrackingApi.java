/*
 * Retrofit endpoint that posts a LocationUpdateRequest as the JSON body to
 * geo-tracking/api/v1/geotrack; LocationProvider passes the login display name as the
 * Authorization header.
 */
package com.peldetra.hexalitepa.location;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface GeoTrackingApi {
    @POST("geo-tracking/api/v1/geotrack")
    Call<ResponseBody> postGeoTrack(@Header("Authorization") String authorizationHeader,
                                    @Body LocationUpdateRequest request);
}
