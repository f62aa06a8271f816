/*
 * Retrofit endpoint for one page of cases to dispatch. The page number goes in the page query
 * parameter, omitted when null, and the login name is sent as the Authorization header.
 */
package com.peldetra.hexalitepa.ui.centerservice.dispatchlist;

import com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels.CaseToDispatchViewModel;
import com.peldetra.hexalitepa.ui.common.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface DispatcherCaseApi {
    @GET("v1/dispatcher/cases")
    Call<ApiResponse<CaseToDispatchViewModel>> fetchCases(
        @Header("Authorization") String loginName,
        @Query("page") Integer pageNo
    );
}
