/*
 * Fetches the list of refuse reasons from the server and hands them to the view together with the
 * reason id the caller passed in. rejectCase shows the loading indicator and wraps a listener in a
 * CallbackWrapper tied to the view's activity. It then stores the Retrofit call in mCall and
 * enqueues it. Each listener branch hides the loading indicator. A successful reply goes to
 * handleSuccessResponse, and a non-successful reply has its error body parsed by
 * handleErrorResponse. close() cancels the stored call.
 */
package com.peldetra.hexalitepa.ui.driverlist;

import android.util.Log;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ErrorResponse;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.rejectCase.RefuseReason;
import com.peldetra.hexalitepa.ui.rejectCase.RejectCaseService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ReasonListPresenter implements RejectPresenter {

    private static final String TAG = "ReasonListPresenter";

    private DriverListView mView;

    private RejectCaseService mRejectCaseService;

    /**
     * Only the request from the latest rejectCase call is kept, so close() can cancel just that
     * one; an earlier request still in flight is no longer reachable from here.
     */
    private Call<List<RefuseReason>> mCall;

    public ReasonListPresenter(DriverListView view, RejectCaseService rejectCaseService) {
        mView = view;
        mRejectCaseService = rejectCaseService;
    }


    @Override
    public void rejectCase(final int reasonId, String token) {
        mView.showLoading();

        final CallbackWrapper<List<RefuseReason>> callbackWrapper = new CallbackWrapper<>(mView.getActivity());
        callbackWrapper.setCallback(new CallbackWrapper.ResponseListener<List<RefuseReason>>() {
            @Override
            public void onServerError() {
                mView.hideLoading();
            }

            @Override
            public void onUnauthorized() {
                mView.hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                mView.hideLoading();
                // Every failure gets a message, except a request cancelled through close().
                if (!call.isCanceled()) {
                    mView.showErrorResId(R.string.error_network_issue);
                }
            }
            @Override
            public void onResponse(Call<List<RefuseReason>> call, Response<List<RefuseReason>> response) {
                if (response.isSuccessful()) {
                    // reasonId is captured from the rejectCase arguments and passed back unchanged
                    // with the fetched reasons.
                    handleSuccessResponse(reasonId, response);
                }  else {
                    handleErrorResponse(response);
                }
            }
        });

        mCall = mRejectCaseService.getRefuseReasons(token);
        mCall.enqueue(callbackWrapper);
    }


    public void handleErrorResponse(Response<List<RefuseReason>> response) {
        mView.hideLoading();
        // A parse exception, or a null ErrorResponse whose getMessage() then throws, ends in the
        // catch, so the user gets the generic network message instead of the server's.
        try {
            ErrorResponse errorResponse = RestServiceFactory.parseBodyOrThrow(ErrorResponse.class, response.errorBody());
            mView.showError(errorResponse.getMessage());

        } catch (Exception e) {
            Log.e(TAG, "onGetRejectReasonsFailure", e);
            mView.showErrorResId(R.string.error_network_issue);

        }
    }

    @Override
    public void close() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    public void handleSuccessResponse(int reasonId, Response<List<RefuseReason>> response) {
        mView.hideLoading();
        mView.showRejectReasons(reasonId, response.body());
    }
}
