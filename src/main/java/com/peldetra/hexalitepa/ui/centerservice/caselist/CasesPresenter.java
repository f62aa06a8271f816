/*
 * Loads the driver's case categories and writes them into the list shared with the fragment and
 * adapter, then updates stored flags and the driver status. refreshCases shows the spinner and
 * enqueues a call. A successful response replaces the list contents in place, caches the first
 * ON_PROCESS case as the current incident, and asks the view to expand groups. Every callback
 * hides the spinner first, and cancelRequest stops the call enqueued last.
 */
package com.peldetra.hexalitepa.ui.centerservice.caselist;

import android.util.Log;

import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.data.CaseCategory;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.services.ProviderLocationService;
import com.peldetra.hexalitepa.services.ServiceProxy;
import com.peldetra.hexalitepa.ui.common.ApiResponse;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CasesPresenter {
    private static final String TAG = "CasesPresenter";
    private final CaseListService caseListService;
    private final CaseListView view;
    /**
     * This is the fragment's own list instance; it is cleared and refilled rather than replaced,
     * so the adapter keeps seeing it.
     */
    private final List<CaseCategory> caseCategories;
    /**
     * Only the call enqueued last is kept, and each load overwrites it.
     */
    private Call<ApiResponse<CaseCategory>> serviceCall;

    public CasesPresenter(CaseListService caseListService, CasesFragment casesFragment, List<CaseCategory> caseCategories) {
        this.caseListService = caseListService;
        this.view = casesFragment;
        this.caseCategories = caseCategories;
    }

    private void loadCases() {
        // The value stored under the login display name is sent as the Authorization header.
        String token = AppPreferences.getLoginDisplayName(view.getContext());
        serviceCall = caseListService.getCases(token);
        serviceCall.enqueue(new CallbackWrapper<ApiResponse<CaseCategory>>(view.getContext()).setCallback(new CallbackWrapper.ResponseListener<ApiResponse<CaseCategory>>() {
            @Override
            public void onUnauthorized() {
                view.hideRefresh();
            }

            @Override
            public void onServerError() {
                view.hideRefresh();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                view.hideRefresh();
                // Only these connection-type exceptions show the error dialog; any other failure
                // only stops the refresh.
                if (t instanceof SocketTimeoutException || t instanceof ConnectException || t instanceof SSLHandshakeException || t instanceof UnknownHostException) {
                    view.showError();
                }
            }

            @Override
            public void onResponse(Call<ApiResponse<CaseCategory>> call, Response<ApiResponse<CaseCategory>> response) {
                view.hideRefresh();
                try {
                    if (response.isSuccessful()) {
                        ApiResponse<CaseCategory> apiResponse = response.body();
                        List<CaseCategory> caseCategories = apiResponse.getData();
                        // The tab is selected even when the data list is null.
                        view.selectTab(apiResponse.getTabIndex());
                        if (caseCategories != null) {
                            // The cached incident and both flags are reset before the scan below,
                            // so they reflect only this response.
                            IncidentCaseHelper.clearIncidentCase(view.getContext());
                            AppPreferences.setInProgress(view.getContext(),false
                            );
                            AppPreferences.setInPending(view.getContext(),false);
                            // Clearing and then adding keeps the same list object, so the adapter
                            // and fragment see the new categories.
                            CasesPresenter.this.caseCategories.clear();
                            CasesPresenter.this.caseCategories.addAll(caseCategories);
                            boolean hasCaseOnProgress = false;
                            // An ON_PROCESS category with 2 cases sets in progress and caches case
                            // 0, and a PENDING_TO_START category with 1 case sets pending; empty
                            // categories leave both flags false.
                            for (CaseCategory caseCategory : caseCategories) {
                                if (((caseCategory.getCategoryCode().equalsIgnoreCase(CaseStatus.ON_PROCESS.toString()))
                                ) && !caseCategory.getAssistanceCaseList().isEmpty()) {
                                    hasCaseOnProgress = true;
                                    AppPreferences.setInProgress(view.getContext(), true
                                    );
                                    CaseResponse caseResponse = caseCategory.getAssistanceCaseList().get(0);
                                    cacheCase(caseResponse);
                                }if ((caseCategory.getCategoryCode().equalsIgnoreCase(CaseStatus.PENDING_TO_START.toString())
                                   ) && !caseCategory.getAssistanceCaseList().isEmpty()) {
                                    AppPreferences.setInPending(view.getContext(), true
                                    );
                                }
                            }

                            // With no case in progress the driver becomes AVAILABLE unless on
                            // break, so a break outlasts a refresh.
                            if (hasCaseOnProgress) {
                                // set the app service status to ON_CASE
                                ServiceProxy.setStatus(DriverStatus.ON_CASE);
                            } else if (DriverStatus.ON_BREAK != ProviderLocationService.getDriverStatus()) {
                                ServiceProxy.setStatus(DriverStatus.AVAILABLE);
                            }
                            view.expandCategories();
                        }
                    } else {
                        view.showError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AnalyticsTracker.trackError(e);
                }
            }
        }));
    }

    /**
     * Turns the case into JSON with Gson and parses it back as a JSONObject for bindRemoteData,
     * then saves the result. A null case or a failure at any step saves nothing, and failures are
     * only logged.
     */
    private void cacheCase(CaseResponse caseResponse) {
        String jsonResponse;
        Gson gson = new Gson();

        if (caseResponse != null) {
            jsonResponse = gson.toJson(caseResponse);

            if (isValidJson(jsonResponse)) {
                JSONObject jsonCaseObject;
                IncidentCaseVO incidentCaseVO = null;
                try {
                    jsonCaseObject = new JSONObject(jsonResponse);
                    incidentCaseVO = toIncidentCase(jsonCaseObject);
                } catch (JSONException e) {
                    Log.e(TAG, "getListCase.writeCaseToJSONFile", e);
                }

                if (incidentCaseVO != null) {
                    try {
                        IncidentCaseHelper.saveIncidentCase(view.getContext(), incidentCaseVO);
                    } catch (IOException e) {
                        Log.e(TAG, "getListCase.writeCaseToJSONFile", e);
                    }
                }
            }
        }
    }

    /**
     * Does nothing before the first load, when no call exists yet.
     */
    public void cancelRequest() {
        if (serviceCall != null) {
            serviceCall.cancel();
        }
    }

    /**
     * Returns false on any parse failure, and logs and reports the exception.
     */
    public boolean isValidJson(String value) {
        try {
            new JSONObject(value);
        } catch (JSONException e) {
            Log.e(TAG, "isJSONValid: ", e);
            AnalyticsTracker.trackError(e);
            return false;
        }
        return true;
    }

    public void refreshCases() {
        view.showRefresh();
        loadCases();
    }

    /**
     * Never returns null; a null input gives an unbound IncidentCaseVO.
     */
    public IncidentCaseVO toIncidentCase(JSONObject jsonCaseObject) {
        IncidentCaseVO incidentCaseVO = new IncidentCaseVO();
        if (jsonCaseObject != null) {
            incidentCaseVO.bindRemoteData(jsonCaseObject);
        }
        return incidentCaseVO;
    }
}
