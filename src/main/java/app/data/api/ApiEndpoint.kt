package app.data.api

import app.welmerel.request.WelmerelBdAnswerRequest
import app.welmerel.request.WelmerelBdSignatureRequest
import app.welmerel.request.WelmerelRdSignatureRequest
import app.welmerel.request.ReadAllMessageRequest
import app.welmerel.response.AlertSummaryResponse
import app.welmerel.response.WelmerelBdAnswerResponse
import app.welmerel.response.WelmerelStatusResponse
import app.welmerel.response.MessageResponse
import d.a.b_2
import d.a.u
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Every method takes the Authorization header value from its caller; nothing here adds it.
 */
interface ApiEndpoint {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL, unlike the relative paths below.
     */
    @POST("/driver/welmerel/signature")
    fun submitSignature(@Header("Authorization") token: String, @Body signatureRequest: WelmerelBdSignatureRequest): b_2

    @GET("driver/alert")
    fun getAlerts(@Header("Authorization") token: String): u<AlertSummaryResponse>

    @PUT("driver/welmerel/regenerate/pdf/{caseId}")
    fun regenerateWelmerelPdf(
        @Header("Authorization") token: String,
        @Path("caseId") caseId: Int
    ): b_2

    @POST("driver/welmerel/answer/bd")
    fun submitAnswersBd(
        @Header("Authorization") token: String,
        @Body answersRequestBd: WelmerelBdAnswerRequest
    ): b_2

    /**
     * Retrofit URL-encodes alertId before inserting it, so characters like slashes stay inside one
     * segment.
     */
    @PUT("driver/alert/{alertId}/acknowledge")
    fun acknowledgeAlert(@Header("Authorization") token: String, @Path("alertId") alertId: String): b_2

    @GET("document")
    fun getDocuments(@Header("Authorization") token: String): u<MessageResponse>

    @POST("document/read/all")
    fun readAllDocuments(
        @Header("Authorization") token: String,
        @Body readAllMessageRequest: ReadAllMessageRequest
    ): b_2

    /**
     * Same path as submitAnswersBd, but read with GET and a caseId segment.
     */
    @GET("driver/welmerel/answer/bd/{caseId}")
    fun getAnswersBd(@Header("Authorization") token: String,
                     @Path("caseId") caseId: Int
    ): u<WelmerelBdAnswerResponse>

    @GET("driver/welmerel/{caseId}")
    fun getWelmerel(@Header("Authorization") token: String, @Path("caseId") caseId: Int): u<WelmerelStatusResponse>


    @POST("driver/welmerel/rd")
    fun submitWelmerelRd(
        @Header("Authorization") token: String,
        @Body request: WelmerelRdSignatureRequest
    ): b_2

    @POST("document/read/{documentId}")
    fun markDocumentRead(
        @Header("Authorization") token: String,
        @Path("documentId") documentId: Int
    ): b_2
}
