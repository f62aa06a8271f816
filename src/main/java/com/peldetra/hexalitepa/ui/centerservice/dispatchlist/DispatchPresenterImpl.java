/*
 * Fetches dispatch cases one page at a time through DispatcherCaseApi and reports the results to a
 * DispatchView. loadCases shows the indicator that fits the page, queues the call through
 * CallbackWrapper, and sends success and error responses to handleSuccess and handleFailure. Every
 * callback path clears the indicator. mCurrentPage and mHasMoreContent are updated from each
 * successful response, and the fragment reads them to decide whether to ask for another page and
 * which one.
 */
package com.peldetra.hexalitepa.ui.centerservice.dispatchlist;

import android.util.Log;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ErrorResponse;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels.CaseToDispatchViewModel;
import com.peldetra.hexalitepa.ui.common.ApiResponse;
import com.google.gson.Gson;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Response;

public class DispatchPresenterImpl implements DispatchPresenter {

    private static final String TAG = "DispatcherModePresenter";
    private DispatchView mView;
    private DispatcherCaseApi mService;

    /**
     * These start at page 0 with more content assumed, so scrolling may ask for page 1 before the
     * first response arrives.
     */
    private int mCurrentPage = 0;
    private boolean mHasMoreContent = true;
    private Call<ApiResponse<CaseToDispatchViewModel>> mCallCases;
    private Call<CaseResponse> mCallCaseDetail;


    public DispatchPresenterImpl(DispatchView view,
                                 DispatcherCaseApi api) {
        mView = view;
        mService = api;
    }

    /**
     * Page 0 ends with hideLoading and later pages with stopRefreshing, matching the call made in
     * startLoading.
     */
    private void stopLoading(int page) {
        if (page > 0) {
            mView.stopRefreshing();
        } else {
            mView.hideLoading();
        }
    }

    private void startLoading(int page) {
        if (page > 0) {
            mView.startRefreshing();
        } else {
            mView.showLoading();
        }
    }

    /**
     * The error body is read as ErrorResponse JSON and its message is shown. If reading or parsing
     * throws anything, a generic network-failure message is shown instead.
     */
    public void handleFailure(int page, Response<ApiResponse<CaseToDispatchViewModel>> response) {
        this.stopLoading(page);
        try {
            Gson gson = new Gson();
            ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(),
                    ErrorResponse.class);
            mView.showError(errorResponse.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, "onGetCasesFailure.Gson", ex);
            mView.showErrorResource(R.string.error_title_network_failure);
        }
    }

    public void handleSuccess(int page, Response<ApiResponse<CaseToDispatchViewModel>> response) {
        this.stopLoading(page);
        ApiResponse<CaseToDispatchViewModel> responseType = response.body();
        // The server's last flag decides whether more pages exist. The current page is taken from
        // the response, not from the request.
        mHasMoreContent = (!responseType.isLast());
        this.mCurrentPage = responseType.getPage();
        // Only a response for page 0 empties the list and reports the total to the listener. Later
        // pages are appended, so page 2 adds to the rows from pages 0 and 1.
        if (this.getCurrentPage() == 0) {
            mView.clearList();
            mView.notifyListener(responseType.getTotalElements());
        }
        mView.showCases(responseType.getContent());
    }

    @Override
    public void loadCases(String role, final int page) {
        this.startLoading(page);
        // Each call replaces mCallCases, so closeConnection cancels only the most recent list
        // request.
        mCallCases = mService.fetchCases(role, page);
        mCallCases.enqueue(new CallbackWrapper<ApiResponse<CaseToDispatchViewModel>>(mView
                .getContext()).setCallback(new CallbackWrapper
                .ResponseListener<ApiResponse<CaseToDispatchViewModel>>() {
            @Override
            public void onUnauthorized() {
                stopLoading(page);
            }

            @Override
            public void onServerError() {
                stopLoading(page);
            }

            @Override
            public void onFailure(Call<ApiResponse<CaseToDispatchViewModel>> call, Throwable t) {
                if (t != null) {
                    Log.e(TAG, "getCases.onFailure", t);
                }
                stopLoading(page);
                // Only timeouts and refused connections produce a message; any other failure is
                // just logged and the indicator cleared.
                if (t instanceof SocketTimeoutException || t instanceof
                        ConnectException) {
                    mView.showErrorResource(R.string.error_title_network_failure);
                }
            }

            @Override
            public void onResponse(Call<ApiResponse<CaseToDispatchViewModel>> call,
                                   Response<ApiResponse<CaseToDispatchViewModel>> response) {
                // isSuccessful means an HTTP status in the 200 to 299 range.
                if (response.isSuccessful()) {
                    handleSuccess(page, response);
                } else {
                    handleFailure(page, response);
                }
            }
        }));
    }

    @Override
    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public boolean hasMoreContent() {
        return mHasMoreContent;
    }

    @Override
    public void closeConnection() {
        // Each call is checked for null because it may not exist yet.
        if (mCallCases != null) {
            mCallCases.cancel();
        }
        if (mCallCaseDetail != null) {
            mCallCaseDetail.cancel();
        }
    }
}
