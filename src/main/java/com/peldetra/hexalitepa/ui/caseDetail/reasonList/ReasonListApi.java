/*
 * Retrofit endpoint that GETs the list of refuse reasons, passing the caller's token unchanged as
 * the Authorization header.
 */
package com.peldetra.hexalitepa.ui.caseDetail.reasonList;

import com.peldetra.hexalitepa.ui.rejectCase.RefuseReason;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface ReasonListApi {
  @GET("driver/getRefuseReason")
  Call<List<RefuseReason>> getRejectReasons(

      @Header("Authorization") String token);
}
