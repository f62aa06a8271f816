/*
 * Retrofit endpoints for the driver's cases: the same case list as an Rx Observable or as a Call,
 * and one case's detail by id as a raw response body.
 */
package com.peldetra.hexalitepa.ui.centerservice.caselist;

import com.peldetra.hexalitepa.data.CaseCategory;
import com.peldetra.hexalitepa.ui.common.ApiResponse;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface CaseListService {
    /**
     * The caller passes the Authorization header value in with each request.
     */
    @GET("v3/driver/cases")
    Observable<ApiResponse<CaseCategory>> getCasesObservable(@Header("Authorization") String authorization);

    @GET("v3/driver/cases")
    Call<ApiResponse<CaseCategory>> getCases(@Header("Authorization") String authorization);
    @GET("v3/driver/cases/{caseId}")
    Call<ResponseBody> getCaseDetail(@Header("Authorization") String authorization, @Path("caseId") int caseId);

}
