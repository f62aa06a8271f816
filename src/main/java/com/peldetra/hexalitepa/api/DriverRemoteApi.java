package com.peldetra.hexalitepa.api;

import com.peldetra.hexalitepa.data.CaseFinishRequest;
import com.peldetra.hexalitepa.data.PlateNumberRequest;
import com.peldetra.hexalitepa.data.PushRegistrationRequest;
import com.peldetra.hexalitepa.vo.ProviderProfileVO;
import com.peldetra.hexalitepa.vo.PushPayLoadVO;
import com.peldetra.hexalitepa.vo.TruckInfoVO;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Driver profile, truck assignment, session and push endpoints. Callers pass the full
 * Authorization header value.
 */
public interface DriverRemoteApi {

    @GET("driver/profile")
    Call<ProviderProfileVO> getDriver(@Header("Authorization") String authorization);

    /**
     * Saves the driver's phone number and finish hour; an all-null request sends "{}".
     */
    @POST("driver/finishCase")
    Call<ResponseBody> finishCase(@Header("Authorization") String authorization, @Body CaseFinishRequest request);

    /**
     * Same endpoint and body as finishCase, sent after the privacy policy was accepted.
     */
    @POST("driver/finishCase")
    Call<ResponseBody> reportPolicy(@Header("Authorization") String authorization, @Body CaseFinishRequest request);

    @POST("driver/assignTruck")
    Call<TruckInfoVO> assignTruck(@Header("Authorization") String authorization, @Body PlateNumberRequest request);

    @POST("driver/logout")
    Call<ResponseBody> logout(@Header("Authorization") String authorization);

    @POST("driver/registerPushId")
    Call<ResponseBody> registerPushId(@Header("Authorization") String authorization, @Body PushRegistrationRequest request);

    @GET("driver/notifications")
    Call<List<PushPayLoadVO>> getNotifications();
}
