/*
 * Runs the two network calls behind the monitor screen and turns their outcomes into view
 * callbacks. Each method shows loading, then wraps a listener in a CallbackWrapper built from the
 * view's context and enqueues the call asynchronously. Every listener branch hides loading before
 * doing anything else. Loading a case passes the body to the view only on success. Validation
 * treats HTTP 422 as refusal and any other response as approval.
 */
package com.peldetra.hexalitepa.ui.monitorDetail;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.data.caseinfomation.CaseValidateResponse;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.ui.monitorDetail.caseService.CaseService;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Response;

class MonitorCasePresenter {
    /**
     * The view is held for the presenter's whole life and receives every callback.
     */
    private MonitorCaseView mView;
    private CaseService mService;
    MonitorCasePresenter(MonitorCaseView view,
                         CaseService service){
        mView = view;
        mService=service;
    }
    /**
     * Fetches one case by user and case number; on success the view gets it through
     * showCaseDetail.
     */
    public void loadCaseDetail(String user, String caseNumber){
        mView.showLoading();
        CallbackWrapper<CaseResponse> callback = new CallbackWrapper<>(mView.getContext());
        callback.setCallback(new CallbackWrapper.ResponseListener<CaseResponse>() {
            @Override
            public void onUnauthorized() {
                mView.hideLoading();
            }

            @Override
            public void onServerError() {
                mView.hideLoading();
            }

            @Override
            public void onFailure(Call<CaseResponse> call, Throwable t) {
                mView.hideLoading();
                // Only timeouts and connection failures produce a message; any other failure just
                // hides loading.
                if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                    mView.showErrorById(R.string.no_internet);
                }
            }

            @Override
            public void onResponse(Call<CaseResponse> call, Response<CaseResponse> response) {
                mView.hideLoading();
                if (response.isSuccessful()) {
                    // A successful response with an empty body is ignored, apart from hiding
                    // loading.
                    if (response.body() != null) {
                        mView.showCaseDetail(response.body());
                    }
                } else {
                    // Any non-success status is shown as the no_internet message.
                    mView.showErrorById(R.string.no_internet);
                }
            }
        });
        mService.getCase(user, caseNumber).enqueue(callback);

    }
    public void validateReassign(String assignerId, int caseId, CaseResponse caseData) {
        mView.showLoading();
        CallbackWrapper<CaseValidateResponse> callback = new CallbackWrapper<>(mView.getContext());
        callback.setCallback(new CallbackWrapper.ResponseListener<CaseValidateResponse>() {
            @Override
            public void onUnauthorized() {
                mView.hideLoading();
            }

            @Override
            public void onServerError() {
                mView.hideLoading();
            }

            @Override
            public void onFailure(Call<CaseValidateResponse> call, Throwable t) {
                mView.hideLoading();
                if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                    // Resolves the string itself here, where loadCaseDetail passes a resource id
                    // through showErrorById.
                    mView.showError(mView.getContext().getString(R.string.no_internet));
                }
            }

            @Override
            public void onResponse(Call<CaseValidateResponse> call, Response<CaseValidateResponse> response) {
                mView.hideLoading();
                // Only 422 counts as refusal; any other code, including other error statuses, goes
                // on to onReassignSuccess.
                if (response.code() == 422) {
                    mView.showValidationError();
                } else {
                    mView.onReassignSuccess();
                }
            }
        });
        mService.validateDriverAssignment(assignerId, caseId)
                .enqueue(callback);
    }
}
