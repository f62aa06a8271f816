/*
 * Retrofit endpoint for the dispatcher's case categories, each holding its cases, with the given
 * login name sent as the Authorization header.
 */
package com.peldetra.hexalitepa.ui.centerservice.alerts;

import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.ServiceCategory;
import com.peldetra.hexalitepa.ui.common.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface MonitorCategoryApi {
    @GET("v1/dispatcher/cases/categories")
    Call<ApiResponse<ServiceCategory>> fetchCategories(
        @Header("Authorization") String loginName
    );
}
