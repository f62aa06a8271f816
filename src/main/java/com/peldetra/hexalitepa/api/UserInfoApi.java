package com.peldetra.hexalitepa.api;

import com.peldetra.hexalitepa.vo.ProviderProfileVO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * Profile of a logged-in user who is not a driver (e.g. a dispatcher).
 */
public interface UserInfoApi {

    @GET("user/info")
    Call<ProviderProfileVO> getUserInfo(@Header("Authorization") String authorization);
}
