/*
 * Retrofit endpoints that move a case through its driver-side status steps, from accepting and
 * arriving through loading, repair, service, delivery and completion, plus cancellation by the
 * client. Each of the nine calls POSTs a CaseUpdateRequest as a JSON body with the token as the
 * Authorization header. Each returns a CaseStatusVO.
 */
package com.peldetra.hexalitepa.ui.caseDetail.status;

import com.peldetra.hexalitepa.ui.caseDetail.update.CaseUpdateRequest;
import com.peldetra.hexalitepa.vo.CaseStatusVO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CaseStatusApi {
  @Headers("Content-Type: application/json")
  @POST("driver/arrivedAtDeliveryCase")
  Call<CaseStatusVO> markArrivedAtDelivery(
      @Header("Authorization") String token,
      @Body CaseUpdateRequest updateRequest);

  @Headers("Content-Type: application/json")
  @POST("driver/arrivedOnSpotCase")
  Call<CaseStatusVO> markArrivedOnSpot(
      @Header("Authorization") String token,
      @Body CaseUpdateRequest updateRequest);

  @Headers("Content-Type: application/json")
  @POST("driver/acceptAndStartCase")
  Call<CaseStatusVO> acceptAndStart(
      @Header("Authorization") String token,
      @Body CaseUpdateRequest updateRequest);

  @Headers("Content-Type: application/json")
  @POST("driver/loadingCompletedCase")
  Call<CaseStatusVO> markLoadingCompleted(
      @Header("Authorization") String token,
      @Body CaseUpdateRequest updateRequest);

  @Headers("Content-Type: application/json")
  @POST("driver/cancelledByClient")
  Call<CaseStatusVO> markCancelledByClient(
      @Header("Authorization") String token,
      @Body CaseUpdateRequest updateRequest);

  /**
   * Annotation order does not matter to Retrofit; this call sends the same header and body shape
   * as the others.
   */
  @POST("driver/repairCompletedCase")
  @Headers("Content-Type: application/json")
  Call<CaseStatusVO> markRepairCompleted(
      @Header("Authorization") String token,
      @Body CaseUpdateRequest updateRequest);

  /**
   * The only path here under a v4/ prefix; relative paths resolve against the Retrofit base URL,
   * so this call reaches a separately versioned route.
   */
  @Headers("Content-Type: application/json")
  @POST("v4/driver/completeCase")
  Call<CaseStatusVO> completeCase(@Header("Authorization") String token,
                                             @Body CaseUpdateRequest updateRequest);

  @Headers("Content-Type: application/json")
  @POST("driver/serviceOverCase")
  Call<CaseStatusVO> markServiceOver(@Header("Authorization") String token,
                                             @Body CaseUpdateRequest updateRequest);

  @Headers("Content-Type: application/json")
  @POST("driver/deliveredCase")
  Call<CaseStatusVO> markDelivered(
      @Header("Authorization") String token,
      @Body CaseUpdateRequest updateRequest);
}
