/*
 * Retrofit interface for the dispatcher endpoints of one case: validating driver assignment,
 * listing drivers, assigning or reassigning a driver, self-assignment and accepting the case.
 * Every method takes the Authorization header value first and returns a Call, which does nothing
 * until it is enqueued or executed. DriverListActivity passes AppPreferences.getLoginDisplayName
 * as that value and holds its accept Call so it can be cancelled. Case ids are long, so the
 * activity's int ids widen automatically.
 */
package com.peldetra.hexalitepa.ui.driverlist;

import com.peldetra.hexalitepa.data.caseinfomation.CaseValidateResponse;
import com.peldetra.hexalitepa.ui.caseDetail.update.CaseUpdateRequest;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.ReminderRequest;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface DriverService {
    // Validate driver assignment for a Case ID
    @GET("v1/dispatcher/cases/{caseId}/driver-assignment/validation")
    Call<CaseValidateResponse> validateCase(
            @Header(value = "Authorization") String loginToken,
            @Path("caseId") long caseId);

    //Get All Drivers associated with a Case ID
    @GET("v1/dispatcher/drivers/{caseId}")
    Call<List<DriverViewModel>> getDrivers(
            @Header(value = "Authorization") String loginToken,
            @Path("caseId") long caseId);

    //Post based
    //Assign a driver to a case.
    @POST("v1/dispatcher/cases/{caseId}/driver-assignment/{driverId}")
    Call<ResponseBody> assignDriver(
            @Header(value = "Authorization") String loginToken,
            @Path("caseId") long caseId,
            @Path("driverId") long driverId);


    // reassign a driver to a case
    @PUT("v1/dispatcher/cases/{caseId}/driver-assignment/{driverId}")
    Call<ResponseBody> reassignDriver(
            @Header(value = "Authorization") String loginToken,
            @Path("caseId") long caseId,
            @Path("driverId") long driverId);

    /**
     * Assign the current user as driver of a case.
     */
    //PUT - based
    @PUT("v1/dispatcher/cases/{caseId}/driver-assignment/self")
    Call<ResponseBody> assignSelf(
            @Header(value = "Authorization") String token,
            @Path("caseId") long caseId, @Body CaseUpdateRequest body);

    /**
     * Same path as acceptCase, but with a body. The ReminderRequest holds the skip flag and the
     * reminder time in seconds.
     */
    @POST("v1/dispatcher/cases/{caseId}/accept")
    Call<ResponseBody> acceptCaseWithOptions(
            @Header(value = "Authorization") String token,
            @Path("caseId") long caseId, @Body ReminderRequest reminder);

    /**
     * Assign the current user as driver of a case.
     */
    @POST("v1/dispatcher/cases/{caseId}/driver-assignment/self")
    Call<ResponseBody> assignSelfPost(
            @Header(value = "Authorization") String token,
            @Path("caseId") long caseId, @Body CaseUpdateRequest body);

    /**
     * Accepts the case with no body. The activity uses it for categories that are not scheduled.
     */
    @POST("v1/dispatcher/cases/{caseId}/accept")
    Call<ResponseBody> acceptCase(
            @Header(value = "Authorization") String token,
            @Path("caseId") long caseId);
}
