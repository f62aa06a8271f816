/*
 * Retrofit endpoint that POSTs a CaseUpdateRequest as JSON to driver/rejectCase, sends the
 * caller's value as the Authorization header and returns the raw response body.
 */
package com.peldetra.hexalitepa.ui.driverRejectCase;

import com.peldetra.hexalitepa.ui.caseDetail.update.CaseUpdateRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface RejectCaseApi {
    @POST("driver/rejectCase")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> rejectCase(@Header("Authorization")String loginName,
                               @Body CaseUpdateRequest caseUpdateRequest);

}
