package com.peldetra.hexalitepa.api;

import com.peldetra.hexalitepa.data.CaseFaultUpdate;
import com.peldetra.hexalitepa.data.FaultList;
import com.peldetra.hexalitepa.vo.ServiceType;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Provider fault types of a service type (a flat list; parentId 0 marks the roots) and the
 * provider fault chosen for a case. Callers pass the full Authorization header value.
 */
public interface FaultTypeApi {

    /**
     * The service type goes out as its name, e.g. driver/getFaultTypes?serviceType=TOWING.
     */
    @GET("driver/getFaultTypes")
    Call<List<FaultList>> getFaultTypes(@Header("Authorization") String authorization,
                                        @Query("serviceType") ServiceType serviceType);

    @Headers("Content-Type: application/json")
    @POST("driver/updateProviderFaultType")
    Call<ResponseBody> updateProviderFaultType(@Header("Authorization") String authorization,
                                               @Body CaseFaultUpdate update);
}
