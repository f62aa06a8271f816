/*
 * Retrofit endpoints for one dispatcher case: one fetches the case, the other calls its
 * driver-assignment validation path.
 */
package com.peldetra.hexalitepa.ui.monitorDetail.caseService;

import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.data.caseinfomation.CaseValidateResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface CaseService {
    @GET("v1/dispatcher/cases/{caseId}")
    Call<CaseResponse> getCase(@Header("Authorization") String token, @Path("caseId") String caseId);

    /**
     * Here the case id is a long, while getCase takes a String; both fill the {caseId} path
     * segment.
     */
    @GET("v1/dispatcher/cases/{caseId}/driver-assignment/validation")
    Call<CaseValidateResponse> validateDriverAssignment(@Header("Authorization") String token, @Path("caseId") long caseId);
}
