/*
 * Runs the reject-case flow for a RejectCaseView. It checks that reasons needing text have a
 * comment, sends the request through RejectCaseApi inside a CallbackWrapper, and turns each
 * outcome into view calls. Every callback hides the loading dialog shown before the call. Success
 * closes the view with a result, and failures show the server's message or a generic service
 * error.
 */
package com.peldetra.hexalitepa.ui.driverRejectCase;

import android.util.Log;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ErrorResponse;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.ui.caseDetail.update.CaseUpdateRequest;
import com.peldetra.hexalitepa.ui.rejectCase.RefusalRequest;
import com.peldetra.hexalitepa.ui.rejectCase.RefuseReason;
import com.peldetra.hexalitepa.ui.rejectCase.RejectCaseView;
import com.peldetra.hexalitepa.util.StringUtils;
import com.google.gson.Gson;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class RejectCasePresenterImpl implements RejectCasePresenter {
    private static final String TAG = "RejectCasePresenter";

    private RejectCaseView mView;
    private Call<ResponseBody> mCall;
    private RejectCaseApi mService;

    public RejectCasePresenterImpl(RejectCaseView mView, RejectCaseApi rejectCaseService) {
        this.mView = mView;
        this.mService = rejectCaseService;
    }

    @Override
    public boolean validateReason(RefuseReason reason, RefusalRequest refusalRequest) {
        // Fails only when the reason requires text and the comment is null or empty; a required
        // reason with a comment, or any optional reason, passes.
        if (reason.isRequiredReason() && StringUtils.isNullOrEmpty(refusalRequest.getOtherRefusalReason())) {
            mView.showSnackbarResource(R.string.message_required_fields);
            return false;
        }
        return true;
    }

    @Override
    public void onCancel() {
        mView.closeView();
    }

    @Override
    public void submitReject(String loginName, CaseUpdateRequest caseUpdateRequest) {
        mView.showLoading();

        mCall = mService.rejectCase(
                loginName,
                caseUpdateRequest);

        // The wrapper's context comes from the view. Unauthorized and server-error outcomes only
        // hide the loading dialog, with no message from this class.
        mCall.enqueue(new CallbackWrapper<ResponseBody>(mView.getContext()).setCallback(new CallbackWrapper.ResponseListener<ResponseBody>() {
            @Override
            public void onUnauthorized() {
                mView.hideLoading();
            }

            @Override
            public void onServerError() {
                mView.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mView.hideLoading();
                // Other failure types only hide the loading dialog; timeouts and refused
                // connections get the generic service error.
                if (t instanceof SocketTimeoutException
                        || t instanceof ConnectException) {
                    mView.showError(mView.getContext().getString(R.string.message_service_error));
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mView.hideLoading();

                if (response.isSuccessful()) {
                    onRejectSuccess();
                } else {
                    handleErrorResponse(response);
                }
            }
        }));
    }

    /**
     * Expects a JSON error body that maps to ErrorResponse and shows its message. A missing body,
     * unparseable JSON or a null parse result ends in the catch, which logs and falls back to the
     * generic service error.
     */
    public void handleErrorResponse(Response<ResponseBody> response) {
        try {
            String errorBody = response.errorBody().string();
            Gson gson = new Gson();
            ErrorResponse errorResponse = gson.fromJson(errorBody, ErrorResponse.class);
            mView.showError(errorResponse.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, "onRejectFailure", ex);
            mView.showErrorResource(R.string.message_service_error);
        }
    }

    public void onRejectSuccess() {
        mView.closeWithSuccess();
    }
}
