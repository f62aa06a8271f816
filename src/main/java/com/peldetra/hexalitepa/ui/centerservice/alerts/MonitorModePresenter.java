/*
 * Loads case categories through MonitorCategoryApi and writes them into the list it shares with
 * the view's adapter. loadCategories shows the spinner, cancels any earlier request and enqueues a
 * new one wrapped in CallbackWrapper. On success it clears and refills the list, reports the total
 * count, expands default groups and hides the spinner. Each failure path hides the spinner and may
 * show an error. Only the latest call is kept, so cancelRequest reaches just that one.
 */
package com.peldetra.hexalitepa.ui.centerservice.alerts;

import android.util.Log;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ErrorResponse;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.ServiceCategory;
import com.peldetra.hexalitepa.ui.common.ApiResponse;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.google.gson.Gson;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MonitorModePresenter {
    private static final String TAG = "MonitorModePresenter";

    MonitorModeView view;
    MonitorCategoryApi api;
    List<ServiceCategory> groups;

    /**
     * The most recent request, replaced on each load.
     */
    private Call<ApiResponse<ServiceCategory>> mCall;

    public MonitorModePresenter(MonitorModeView view, MonitorCategoryApi api, List<ServiceCategory> groups) {
        this.view = view;
        this.api = api;
        this.groups = groups;
    }

    public void cancelRequest() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    public void loadCategories(String loginName) {
        view.showLoading();

        CallbackWrapper<ApiResponse<ServiceCategory>> callbackWrapper =
            new CallbackWrapper<>(view.getHostActivity());
        callbackWrapper.setCallback(new CallbackWrapper.ResponseListener<ApiResponse<ServiceCategory>>() {

            @Override
            public void onUnauthorized() {
                view.hideLoading();
            }

            @Override
            public void onServerError() {
                view.hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // t may be null; logging and tracking are then skipped, but the spinner is still
                // hidden.
                if (t != null) {
                    Log.e(TAG, "onFailure: ", t);
                    AnalyticsTracker.trackError(t);
                }
                view.hideLoading();

                // Only timeouts and refused connections get a message; other failures end with
                // just the spinner hidden.
                if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                    view.showErrorRes(R.string.api_error_net_timeout);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    handleSuccess(response);
                } else {
                    handleError(response);
                }
            }
        });

        // Cancels before replacing mCall, so an older request cannot land after this one and
        // overwrite its data.
        cancelRequest();
        mCall = api.fetchCategories(loginName);
        mCall.enqueue(callbackWrapper);
    }

    public void handleError(Response<ApiResponse<ServiceCategory>> response) {
        view.hideLoading();
        // If reading or parsing the error body fails, including a missing body or a null parse
        // result, the timeout message is shown instead.
        try {
            String jsonStr = response.errorBody().string();
            ErrorResponse errorResponse = new Gson().fromJson(jsonStr, ErrorResponse.class);
            view.showError(errorResponse.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "onGetCasesFailure", e);
            view.showErrorRes(R.string.api_error_net_timeout);
        }
    }

    public void handleSuccess(Response<ApiResponse<ServiceCategory>> response) {

        ApiResponse<ServiceCategory> apiResponse = response.body();
        List<ServiceCategory> data = apiResponse.getData();

        // Cleared in place, not replaced, because the adapter holds this same list. body() and
        // getData() must not be null; if getData() is null, addAll throws after clear has already
        // emptied the list.
        groups.clear();
        // The count comes from the response's total, not from the number of categories.
        view.reportCaseCount(apiResponse.getTotalCount());
        groups.addAll(data);

        // expandGroups ends with notifyDataSetChanged, which is what puts the refilled list on
        // screen.
        view.expandGroups();
        view.hideLoading();
    }
}
