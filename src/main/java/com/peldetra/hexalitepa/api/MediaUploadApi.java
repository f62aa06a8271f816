package com.peldetra.hexalitepa.api;

import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Case evidence: photos and audio go up one file at a time as a multipart part named "file", with
 * the photo fields (photoId, imageKey, caseId, caseStatus, description, statusDate, latitude,
 * longitude, docLatitude, docLongitude, docDate) as query parameters. A stored file answers
 * {"id", "caseId"}.
 */
public interface MediaUploadApi {

    @Multipart
    @POST("driver/uploadPhoto")
    Call<ResponseBody> uploadPhoto(@Header("Authorization") String authorization,
                                   @Part("file\"; filename=\"photo.jpg") ProgressRequestBody file,
                                   @QueryMap Map<String, String> params);

    @Multipart
    @POST("driver/uploadAudio")
    Call<ResponseBody> uploadAudio(@Header("Authorization") String authorization,
                                   @Part("file\"; filename=\"audio.zip") ProgressRequestBody file,
                                   @QueryMap Map<String, String> params);

    /**
     * The same upload as uploadPhoto, for the Rx callers.
     */
    @Multipart
    @POST("driver/uploadImage")
    Single<ResponseBody> uploadImage(@Header("Authorization") String authorization,
                                     @Part("file\"; filename=\"photo.jpg") ProgressRequestBody file,
                                     @QueryMap Map<String, String> params);

    /**
     * Tells the server every photo of the case is uploaded.
     */
    @POST("driver/completeMediaUpload")
    Call<ResponseBody> completeMediaUpload(@Header("Authorization") String authorization, @Query("caseId") String caseId);

    /**
     * Ids of the driver's cases whose evidence upload time has run out while media are still
     * missing.
     */
    @GET("driver/getPendingMediaUploads")
    Call<List<Integer>> getPendingMediaUploads(@Header("Authorization") String authorization);
}
