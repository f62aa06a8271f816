package com.peldetra.hexalitepa.api;

import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.ui.login.DocumentInfo;
import com.peldetra.hexalitepa.ui.login.PolicyAcceptRequest;
import com.peldetra.hexalitepa.ui.login.PolicyAcceptance;
import com.peldetra.hexalitepa.vo.ClientTokenResponse;
import com.peldetra.hexalitepa.vo.LoginSession;
import com.peldetra.hexalitepa.vo.PasswordResetRequest;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Account endpoints of the driver app: OAuth tokens, password change, settings, terms documents and
 * policy acceptance. Callers pass the full Authorization header value ("Bearer ...").
 */
public interface DriverService {

    /**
     * Client-credential token used by the splash screen before any user has logged in.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<ClientTokenResponse> requestClientToken(@FieldMap Map<String, String> params);

    /**
     * User token; params are the form fields grant_type, username and password.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<LoginSession> requestToken(@FieldMap Map<String, String> params);

    @POST("driver/changePassword")
    Call<LoginSession> changePassword(@Header("Authorization") String authorization, @Body PasswordResetRequest request);

    @GET("driver/settings")
    Call<JsonObject> getSettings(@Header("Authorization") String authorization);

    @GET("driver/documents")
    Call<List<DocumentInfo>> getDocuments(@Header("Authorization") String authorization);

    @POST("driver/submitTerms")
    Call<ResponseBody> submitTerms(@Header("Authorization") String authorization, @Body PolicyAcceptance acceptance);

    @POST("driver/acceptPolicy")
    Call<ResponseBody> acceptPolicy(@Header("Authorization") String authorization, @Body PolicyAcceptRequest request);

    /**
     * GET of a full URL outside the REST base, e.g. the version file at Environment.CHECK_VERSION_URL.
     */
    @GET
    Call<JsonObject> fetchUrl(@Url String url);
}
