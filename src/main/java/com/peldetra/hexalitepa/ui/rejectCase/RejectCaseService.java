/*
 * Retrofit endpoints for case refusal: one fetches the list of refuse reasons, and one posts a
 * RefusalRequest as the JSON body for one case and returns the raw response body.
 */
package com.peldetra.hexalitepa.ui.rejectCase;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RejectCaseService {

	@GET("v1/dispatcher/refuse-reasons")
	public Call<List<RefuseReason>> getRefuseReasons(
			@Header("Authorization") String token
		);

	@POST("v1/dispatcher/cases/{caseId}/refusal")
	public Call<ResponseBody> postRefusal(
									@Header("Authorization") String token
									,@Path("caseId") long caseId
									, @Body RefusalRequest request );
}
