/*
 * Drives a driver-list map screen through network calls: it loads one case's detail, loads the
 * user's case categories, validates a case, and assigns a driver to a case either as the signed-in
 * user or as another driver. Each request wraps a listener in a CallbackWrapper, which hides
 * progress and reports the outcome to the DriverListView. Calls that can be cancelled are kept in
 * fields so that cancelRequests can stop them. The case id given to an assign method is stored and
 * later read by handleAssistanceResponse to choose which on-process case to open, so the lookup
 * can only match after an assignment has run. Error bodies are parsed with Gson into
 * ErrorResponse, and a generic string resource is used when parsing fails.
 */
package com.peldetra.hexalitepa.ui.driverlist.presenter;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.api.ErrorResponse;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.data.CaseCategory;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.data.caseinfomation.CaseValidateResponse;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.services.ServiceProxy;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelTransform;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.ui.caseDetail.update.CaseUpdateRequest;
import com.peldetra.hexalitepa.ui.caseDetail.update.GeoPoint;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseStatus;
import com.peldetra.hexalitepa.ui.common.ApiResponse;
import com.peldetra.hexalitepa.ui.driverlist.DriverService;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;
import com.peldetra.hexalitepa.ui.monitorDetail.caseService.CaseService;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.DateUtil;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.LoginSession;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Driver List view Interface operations
 */

public class DriverListMapPresenter {

    /**
     * Log tag used by every Log.e call in this presenter.
     */
    private String TAG = "DriverListMapPresenter";

    /**
     * Package-private view that every callback writes to; it also supplies the Context for
     * wrappers, preferences and string lookups.
     */
    DriverListView view;

    /**
     * In-flight calls are kept so cancelRequests can reach them; each field holds only the most
     * recent call of its kind.
     */
    private Call<ApiResponse<CaseCategory>> assistanceListCall;
    private Call<CaseResponse> caseDetailCall;
    /**
     * Both assign methods store into this one field, so a second assignment replaces the reference
     * to the first and only the latest can be cancelled.
     */
    private Call<ResponseBody> assignCaseCall;

    /**
     * Case id from the last assign call, read by handleAssistanceResponse; it is 0 until an assign
     * method runs.
     */
    private int mCaseId;

    /**
     * Injected service that supplies the validate and assign calls.
     */
    private DriverService mDriverListCaseService;

    /**
     * Last case detail loaded; null until loadCaseDetail gets a successful response with a body.
     */
    private CaseResponse caseResponse;

    public DriverListMapPresenter(DriverListView view, DriverService service) {
        this.mDriverListCaseService = service;
        this.view = view;
    }


    /**
     * Cancel in progress services
     */
    public void cancelRequests() {

        // Each call field stays null until its load method has run once, hence the checks.
        if (assignCaseCall != null) {
            assignCaseCall.cancel();
        }

        if (assistanceListCall != null) {
            assistanceListCall.cancel();
        }

        if (caseDetailCall != null) {
            caseDetailCall.cancel();
        }
    }

    /**
     * Load case detail
     *
     * @param token  authorization token
     * @param caseId id of the case to load
     */
    public void loadCaseDetail(String token, String caseId) {
        view.showProgressDialog();
        // Case detail uses its own CaseService from RestServiceFactory.create2 rather than the
        // injected DriverService.
        CaseService mCaseService = RestServiceFactory.create2(CaseService.class);

        CallbackWrapper<CaseResponse> callbackWrapper = new CallbackWrapper<>(view.getContext());
        callbackWrapper.setCallback(new CallbackWrapper.ResponseListener<CaseResponse>() {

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
                view.hideLoading();
                view.showErrorById(R.string.share_location_error);
            }

            @Override
            public void onResponse(Call call, Response response) {
                view.hideLoading();
                // A successful response with a null body leaves caseResponse unchanged and shows
                // no error; any non-success code shows the generic error.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        CaseResponse  result = (CaseResponse) response.body();
                        setCaseResponse(result);
                    }
                } else {
                    view.showErrorById(R.string.share_location_error);
                }
            }
        });

        // The call is stored before enqueue so cancelRequests can stop it while it is in flight.
        caseDetailCall = mCaseService.getCase(token, caseId);

        caseDetailCall.enqueue(callbackWrapper);
    }

    /**
     * The load is asynchronous, so reading this right after loadCaseDetail returns the previous
     * value, or null.
     */
    public CaseResponse getCaseResponse() {
        return caseResponse;
    }

    /**
     * The caller supplies the list service, so tests or other screens can pass their own.
     */
    public void loadAssistanceList(String token, CaseListService mCaseService) {

        view.showLoading();

        CallbackWrapper<ApiResponse<CaseCategory>> callbackWrapper = new CallbackWrapper<>(view.getContext());

        callbackWrapper.setCallback(new CallbackWrapper.ResponseListener<ApiResponse<CaseCategory>>() {

            @Override
            public void onUnauthorized() {
                // Unauthorized, server error and every response also close the assign-success
                // dialog; onFailure closes only the progress.
                view.dismissAssignSuccess();
                view.dismissProgress();
            }

            @Override
            public void onServerError() {
                view.dismissAssignSuccess();
                view.dismissProgress();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                view.dismissProgress();
                // Other failure types close progress without any message.
                if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                    view.showErrorById(R.string.share_location_error);
                }
            }

            @Override
            public void onResponse(Call<ApiResponse<CaseCategory>> call, Response<ApiResponse<CaseCategory>> response) {
                view.dismissAssignSuccess();
                view.dismissProgress();
                if (response.isSuccessful()) {
                    handleAssistanceResponse(response);
                } else {
                    handleAssistanceError(response);
                }
            }
        });

        assistanceListCall = mCaseService.getCases(token);
        assistanceListCall.enqueue(callbackWrapper);
    }

    /**
     * Reads the error body once and parses it; Gson returns null for an empty body, which falls
     * through to the generic message.
     */
    public void handleAssistanceError(Response<ApiResponse<CaseCategory>> response) {

        try {
            ErrorResponse errorResponse = new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
            if (errorResponse != null) {
                view.showError(errorResponse.getMessage());
            } else {
                view.showErrorById(R.string.share_location_error);
            }
        } catch (JsonSyntaxException | IOException error) {
            Log.e(TAG, "onGetCasesFailure", error);
            view.showErrorById(R.string.share_location_error);
        }
    }


    /**
     * Picks the pending and on-process categories by case-insensitive code match; if codes repeat,
     * the last matching category wins.
     */
    public void handleAssistanceResponse(Response<ApiResponse<CaseCategory>> response) {
        ApiResponse<CaseCategory> body = response.body();
        List<CaseCategory> list = body.getData();

        CaseCategory pendingCases = null;
        CaseCategory onProcessCases = null;

        for (CaseCategory category : list) {
            if (category.getCategoryCode().equalsIgnoreCase(CaseStatus.PENDING_TO_START.name())) {
                pendingCases = category;
            }

            if (category.getCategoryCode().equalsIgnoreCase(CaseStatus.ON_PROCESS.toString())) {
                onProcessCases = category;
            }
        }


        // Opens a case only when the on-process list is non-empty and a pending category exists
        // but is empty. For example, on-process [7], pending [] and mCaseId 7 opens case 7, while
        // mCaseId 5 does nothing at all. Any pending case finishes the activity instead, and every
        // other mix shows the generic error.
        if (onProcessCases != null && !onProcessCases.getAssistanceCaseList().isEmpty() && pendingCases != null && pendingCases.getAssistanceCaseList().isEmpty()) {

            CaseResponse onProgressCase = null;

            //Get case with Assigned ID
            for (CaseResponse item : onProcessCases.getAssistanceCaseList()) {
                // The first on-process case whose id equals the stored assigned id is used.
                if (item.caseId == mCaseId) {
                    onProgressCase = item;
                    break;
                }
            }

            if (onProgressCase != null) {

                CaseInformation caseInformation = CaseViewModelTransform.toCaseViewModel(view.getContext(), onProgressCase);
                IncidentCaseVO incidentCaseVO = CaseViewModelTransform.toIncidentCaseVO(onProgressCase);

                // A failed save is only logged; the case detail still opens.
                try {
                    // Save Incident case in file system
                    IncidentCaseHelper.saveIncidentCase(view.getContext(), incidentCaseVO);
                } catch (IOException e) {
                    Log.e(TAG, " DataFileUtility.writeCaseToJSONFile", e);
                }


                view.openCaseDetail(onProgressCase.caseStatus, caseInformation);
            }

        } else if (pendingCases != null && !pendingCases.getAssistanceCaseList().isEmpty()) {
            // The activity may already be gone when the response arrives, so finishing is skipped
            // then.
            if (view.getActivity() != null) {
                view.getActivity().finish();
            }
        } else {
            view.showErrorById(R.string.share_location_error);
        }
    }


    /**
     * Validate case
     *
     * @param token           authorization token
     * @param caseId          id of the case to validate
     * @param driverViewModel driver selected for the case
     */
    public void validateCase(String token, int caseId, DriverViewModel driverViewModel) {

        view.showProgressDialog();

        CallbackWrapper<CaseValidateResponse> callbackWrapper = new CallbackWrapper<>(view.getContext());
        callbackWrapper.setCallback(new CallbackWrapper.ResponseListener<CaseValidateResponse>() {

            @Override
            public void onUnauthorized() {
                view.hideLoading();
            }

            @Override
            public void onServerError() {
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<CaseValidateResponse> call, Throwable t) {
                view.hideLoading();
                if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                    view.showError(view.getContext().getString(R.string.share_location_error));
                }
            }

            @Override
            public void onResponse(Call<CaseValidateResponse> call, Response<CaseValidateResponse> response) {
                view.hideLoading();
                // A 422 status always leads to the exit dialog, whatever the body holds;
                // successful and other codes go to confirmation.
                if (response.code() == 422) {
                    view.showExitDialog();
                } else {
                    CaseValidateResponse body = response.body();
                    // An error status other than 422 has no body and confirms without warning.
                    boolean isAllow = body != null && body.isAllowWarning;
                    view.showConfirmDialog(driverViewModel, isAllow);
                }
            }
        });

        Call<CaseValidateResponse> call = mDriverListCaseService.validateCase(token, caseId);
        call.enqueue(callbackWrapper);
    }

    /**
     * True only when a login session exists and the driver's id, parsed as an int, equals the
     * session user's OAuth2 id; a non-numeric id is logged and gives false.
     */
    private boolean isCurrentDriver(DriverViewModel driverViewModel) {
        boolean isAssignToSelf = false;

        try {

            LoginSession loginSession = AppPreferences.getLoginInfo(view.getContext());
            int id = Integer.parseInt(driverViewModel.getId());

            if (loginSession != null && id == loginSession.getOAuth2User().getId()) {
                isAssignToSelf = true;
            }

        } catch (NumberFormatException e) {
            Log.e(TAG, "LoginResultVO.getId", e);
        }

        return isAssignToSelf;
    }


    /**
     * Assigned Case to driver
     *
     * @param token           authorization token
     * @param caseId          id of the case to assign
     * @param driverViewModel driver to assign the case to
     */
    public void assignDriverToCase(String token, int caseId, DriverViewModel driverViewModel) {

        // Stored before the request so a later assistance-list load can find this case among the
        // on-process ones.
        mCaseId = caseId;
        view.showProgressDialog();

        // Computed once and captured by the callback, so it chooses both the endpoint and which
        // dialog follows success.
        boolean isAssignToSelf = isCurrentDriver(driverViewModel);

        CallbackWrapper<ResponseBody> callbackWrapper = new CallbackWrapper<>(view.getContext());
        callbackWrapper.setCallback(new CallbackWrapper.ResponseListener<ResponseBody>() {

            @Override
            public void onUnauthorized() {
                view.hideLoading();
            }

            @Override
            public void onServerError() {
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                view.hideLoading();
                if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                    view.showError(view.getContext().getString(R.string.share_location_error));
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                view.hideLoading();
                if (response.isSuccessful()) {

                    if (isAssignToSelf) {
                        view.showRetryDialog(driverViewModel);
                    } else {
                        view.showAssignSuccessDialog(driverViewModel);
                    }

                } else {
                    handleAssignError(response);
                }
            }
        });

        // Self-assignment posts a request carrying the case id and current location, while another
        // driver is sent only by numeric id.
        if (isAssignToSelf) {
            CaseUpdateRequest caseUpdateRequest = buildAssignRequest(String.valueOf(caseId));
            assignCaseCall = mDriverListCaseService.assignSelfPost(token, caseId, caseUpdateRequest);
        } else {

            // The id must be numeric here; otherwise NumberFormatException is thrown after the
            // progress dialog is shown and before any request is sent.
            int id = Integer.parseInt(driverViewModel.getId());
            assignCaseCall = mDriverListCaseService.assignDriver(token, caseId, id);
        }

        assignCaseCall.enqueue(callbackWrapper);

    }

    /**
     * Assign Available Driver to case
     *
     * @param token           authorization token
     * @param caseId          id of the case to assign
     * @param driverViewModel driver to assign the case to
     */
    public void assignAvailableDriver(String token, int caseId, DriverViewModel driverViewModel) {

        // Same flow as assignDriverToCase, but it uses the assignSelf and reassignDriver endpoints
        // and marks the user available after a self-assignment.
        mCaseId = caseId;
        view.showProgressDialog();

        boolean isAssignToSelf = isCurrentDriver(driverViewModel);

        CallbackWrapper<ResponseBody> callbackWrapper = new CallbackWrapper<>(view.getContext());
        callbackWrapper.setCallback(new CallbackWrapper.ResponseListener<ResponseBody>() {

            @Override
            public void onUnauthorized() {
                view.hideLoading();
            }

            @Override
            public void onServerError() {
                view.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                view.hideLoading();
                if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                    view.showError(view.getContext().getString(R.string.share_location_error));
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                view.hideLoading();
                if (response.isSuccessful()) {

                    if (isAssignToSelf) {
                        // The status is set only after the server accepts a self-assignment,
                        // before the retry dialog opens.
                        ServiceProxy.setStatus(DriverStatus.AVAILABLE);
                        view.showRetryDialog(driverViewModel);
                    } else {
                        view.showAssignSuccessDialog(driverViewModel);
                    }

                } else {
                    handleAssignError(response);
                }
            }
        });

        if (isAssignToSelf) {
            CaseUpdateRequest caseUpdateRequest = buildAssignRequest(String.valueOf(caseId));
            assignCaseCall = mDriverListCaseService.assignSelf(token, caseId, caseUpdateRequest);
        } else {
            int id = Integer.parseInt(driverViewModel.getId());
            assignCaseCall = mDriverListCaseService.reassignDriver(token, caseId, id);
        }

        assignCaseCall.enqueue(callbackWrapper);
    }


    /**
     * Build assign case  request
     *
     * @param caseId id of the case being assigned
     * @return request carrying the case id and, when known, the driver location
     */
    private CaseUpdateRequest buildAssignRequest(String caseId) {

        // The request always carries the case id; location fields are added only when a usable
        // last location exists.
        CaseUpdateRequest caseUpdateRequest = new CaseUpdateRequest();

        caseUpdateRequest.setCaseId(String.valueOf(caseId));

        //Update driver location.
        AMapLocation aMapLocation = ProviderLocationManager.getLastLocation();
        GeoPoint statusLocation = new GeoPoint();

        // A missing fix or one at exactly 0,0 is treated as no location, so the request goes out
        // with only the case id.
        if (aMapLocation == null || (aMapLocation.getLatitude() == 0 && aMapLocation.getLongitude() == 0)) {
            return caseUpdateRequest;
        }

        caseUpdateRequest.setCityName(aMapLocation.getCity());
        caseUpdateRequest.setDistrictName(aMapLocation.getDistrict());
        caseUpdateRequest.setDriverAddress(aMapLocation.getAddress());
        caseUpdateRequest.setOptionalDriverDistance(aMapLocation.distanceTo(aMapLocation));
        caseUpdateRequest.setProvinceName(aMapLocation.getProvince());
        // The status date is the current time formatted by DateUtil.
        caseUpdateRequest.setStatusDate(DateUtil.formatDate(new Date()));

        // Coordinates are sent as strings built by concatenation; for example, a latitude of 31.23
        // becomes "31.23".
        statusLocation.setLatitude(aMapLocation.getLatitude() + "");
        statusLocation.setLongitude(aMapLocation.getLongitude() + "");
        caseUpdateRequest.setStatusLocation(statusLocation);


        return caseUpdateRequest;
    }

    /**
     * Shows the server's message, but any 500 status shows the generic message whatever the body
     * says. For example, a 400 with a parsable message shows that text. A body that is not valid
     * JSON, or one that fails to read, shows the generic message.
     */
    private void handleAssignError(Response<ResponseBody> response) {
        try {
            ErrorResponse error = new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
            int code = response.code();
            String message = error != null ? error.getMessage() : view.getContext().getString(R.string.share_location_error);

            if (code == 500) {
                message = view.getContext().getString(R.string.share_location_error);
            }

            view.showError(message);
        } catch (JsonSyntaxException | IOException e) {
            Log.e(TAG, "JsonSyntaxException", e);
            view.showErrorById(R.string.share_location_error);
        }
    }

    /**
     * Called from loadCaseDetail's success path; a later call replaces the stored detail.
     */
    public void setCaseResponse(CaseResponse caseResponse) {
        this.caseResponse = caseResponse;
    }
}
