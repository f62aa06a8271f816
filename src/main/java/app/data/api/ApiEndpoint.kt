/*
 * Declares the Retrofit calls for cases, alerts and documents. Each call takes the full
 * Authorization header value from the caller, so no token is added here. Calls that only confirm
 * an action return Completable, and reads return a Single of a response type. Under RxJava nothing
 * is sent until a caller subscribes.
 */
package app.data.api

import app.welmerel.request.WelmerelBdAnswerRequest
import app.welmerel.request.WelmerelBdSignatureRequest
import app.welmerel.request.WelmerelRdSignatureRequest
import app.welmerel.request.ReadAllMessageRequest
import app.welmerel.response.AlertSummaryResponse
import app.welmerel.response.WelmerelBdAnswerResponse
import app.welmerel.response.WelmerelStatusResponse
import app.welmerel.response.MessageResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface ApiEndpoint {

    /**
     * The leading slash resolves against the host root, so any path part of the base URL is
     * dropped for this call only. Every other path here is relative.
     */
    @POST("/driver/welmerel/signature")
    fun submitSignature(@Header("Authorization") token: String, @Body signatureRequest: WelmerelBdSignatureRequest): Completable

    @GET("driver/alert")
    fun getAlerts(@Header("Authorization") token: String): Single<AlertSummaryResponse>

    /**
     * caseId fills the path segment, and the request carries no body, so the case is chosen by the
     * URL alone.
     */
    @PUT("driver/welmerel/regenerate/pdf/{caseId}")
    fun regenerateWelmerelPdf(
        @Header("Authorization") token: String,
        @Path("caseId") caseId: Int
    ): Completable

    @POST("driver/welmerel/answer/bd")
    fun submitAnswersBd(
        @Header("Authorization") token: String,
        @Body answersRequestBd: WelmerelBdAnswerRequest
    ): Completable

    /**
     * Unlike the integer ids elsewhere, alertId is a String, inserted URL-encoded into the path.
     */
    @PUT("driver/alert/{alertId}/acknowledge")
    fun acknowledgeAlert(@Header("Authorization") token: String, @Path("alertId") alertId: String): Completable

    @GET("document")
    fun getDocuments(@Header("Authorization") token: String): Single<MessageResponse>

    /**
     * Marks documents read in bulk through a request body, while markDocumentRead below targets
     * one document by its path id.
     */
    @POST("document/read/all")
    fun readAllDocuments(
        @Header("Authorization") token: String,
        @Body readAllMessageRequest: ReadAllMessageRequest
    ): Completable

    /**
     * Reads back what submitAnswersBd stored, for the same caseId.
     */
    @GET("driver/welmerel/answer/bd/{caseId}")
    fun getAnswersBd(@Header("Authorization") token: String,
                     @Path("caseId") caseId: Int
    ): Single<WelmerelBdAnswerResponse>

    @GET("driver/welmerel/{caseId}")
    fun getWelmerel(@Header("Authorization") token: String, @Path("caseId") caseId: Int): Single<WelmerelStatusResponse>


    /**
     * RD submission sends one signature request body, whereas BD uses separate signature and
     * answer calls.
     */
    @POST("driver/welmerel/rd")
    fun submitWelmerelRd(
        @Header("Authorization") token: String,
        @Body request: WelmerelRdSignatureRequest
    ): Completable

    @POST("document/read/{documentId}")
    fun markDocumentRead(
        @Header("Authorization") token: String,
        @Path("documentId") documentId: Int
    ): Completable
}
