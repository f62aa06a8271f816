/*
 * Presenter for the refusal screen: it checks that a required comment is present, posts the
 * refusal through RejectCaseService, and maps the outcome onto the view. Every callback path hides
 * the loading indicator first. Success closes the view with a result, while an error body is
 * parsed as ErrorResponse JSON so its message can be shown.
 */
package com.peldetra.hexalitepa.ui.rejectCase;

import android.util.Log;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ErrorResponse;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class RejectCaseDefaultPresenter implements RejectCasePresenter{
	private static final String TAG = "RejectCasePresenter";

	private RejectCaseService mService;
	private RejectCaseView mView;

	public RejectCaseDefaultPresenter(RejectCaseView view, RejectCaseService service) {
		mView = view;
		mService = service;
	}

	@Override
	public boolean validateRefusal(RefuseReason reason, RefusalRequest request){
		// Example: a reason with requiredReason true and an empty comment fails here, while a
		// reason without that flag passes even with no comment.
		if(reason.isRequiredReason() && StringUtils.isNullOrEmpty(request.getOtherRefusalReason())){
				mView.showSnackbarResource(R.string.validation_othr_reason_req);
			return false;
		}

		return true;
	}

	@Override
	public void cancel(){
		mView.closeView();
	}

	@Override
	public void submitRefusal(String token,long caseId, RefusalRequest request){
		mView.showLoading();

		CallbackWrapper<ResponseBody> callback = new CallbackWrapper<>(mView.getActivity());
		callback.setCallback(new CallbackWrapper.ResponseListener<ResponseBody>() {
			@Override
			public void onUnauthorized() {
				// Unauthorized and server-error cases only hide the loading indicator; no message
				// is shown from here.
				mView.hideLoading();
			}

			@Override
			public void onServerError() {
				mView.hideLoading();
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				mView.hideLoading();
				mView.showError(mView.getContext().getString(R.string.unknown_serr));
			}

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				mView.hideLoading();
				if(response.isSuccessful()){
					notifySuccess();
				}else{
					parseError(response);
				}
			}
		});
		mService.postRefusal(token,caseId,request).enqueue(callback);

	}

	public void parseError(Response<ResponseBody> response){
		try {
			Gson gson = new Gson();
			String errorStr = response.errorBody().string();
			ErrorResponse errorResponse = gson.fromJson(errorStr, ErrorResponse.class);
			// Gson returns null for an empty body, so that case gets the generic unknown-error
			// text.
			if (errorResponse == null) {
				mView.showErrorResource(R.string.unknown_serr);
				return;
			}

			mView.showError(errorResponse.getMessage());

		} catch (IOException | JsonParseException e) {
			Log.e(TAG, e.toString(),e);
			mView.showErrorResource(R.string.unknown_serr);
		}

	}

	public void notifySuccess(){
		mView.closeWithSuccess();
	}

}
