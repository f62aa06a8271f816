/*
 * Drives the driver-selection screen for one case: it loads the drivers for the case, checks the
 * case before a driver is confirmed, assigns or reassigns a driver, and then loads the user's case
 * categories to decide where to go next. Each request pairs a CallbackWrapper with an anonymous
 * ResponseListener, and every outcome first hides the view's indicator before it is handled.
 * loadDriverList records mCaseId, and handleAssistanceListSuccess later looks for that id, so the
 * driver list must be loaded before the case list for the lookup to match. Request handles are
 * kept in fields so that close() can cancel them when the screen goes away.
 */
package com.peldetra.hexalitepa.ui.driverlist.assign;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.api.ErrorResponse;
import com.peldetra.hexalitepa.network.CallbackWrapper;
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

public class DriverListPresenterImpl implements DriverListPresenter {

    private DriverListView mView;
    /**
     * Owned by the caller and filled in place by handleDriverListSuccess, so whoever renders it
     * sees new drivers after refreshList; when it is null, driver results are dropped.
     */
    private List<DriverViewModel> mList;
    private DriverService mDriverListCaseService;
    private Call<List<DriverViewModel>> listCall;
    /**
     * Shared by completingCase and assignDriver, so it holds only the most recently started
     * assignment and close() cancels only that one.
     */
    private Call<ResponseBody> assignCaseCall;
    private Call<ApiResponse<CaseCategory>> assistanceListCall;
    private String TAG = "DriverListPresenter";
    /**
     * Set by loadDriverList and compared against each on-process case id in
     * handleAssistanceListSuccess; it stays 0 until loadDriverList runs.
     */
    private int mCaseId;

    public DriverListPresenterImpl(DriverListView view, List<DriverViewModel> list, DriverService service) {
        mView = view;
        mList = list;
        mDriverListCaseService = service;
    }

    /**
     * Builds the case update request with the latest location of the driver
     */
    private CaseUpdateRequest createCaseLocation(String caseId) {

        CaseUpdateRequest caseLocation = new CaseUpdateRequest();

        caseLocation.setCaseId(String.valueOf(caseId));
        AMapLocation lastLocation = ProviderLocationManager.getLastLocation();
        // Ensuring if the last location is an empty location
        boolean noLocation = true;
        // A null fix, or one at exactly 0,0, counts as no location; for example, latitude 0 and
        // longitude 0 give noLocation true. The request then carries only the case id, with no
        // city, address, date or status location.
        if (lastLocation == null || (lastLocation.getLatitude() == 0 &&
                lastLocation.getLongitude() == 0)) {
            noLocation = true;
        } else {
            noLocation = false;
        }

        GeoPoint point = new GeoPoint();

        if (!noLocation) {
            // If the last location is not empty then update the model
            caseLocation.setCityName(lastLocation.getCity());
            caseLocation.setDistrictName(lastLocation.getDistrict());
            caseLocation.setDriverAddress(lastLocation.getAddress());
            caseLocation.setOptionalDriverDistance(lastLocation.distanceTo(lastLocation));
            caseLocation.setProvinceName(lastLocation.getProvince());
            // The status date is the moment this request is built, not the time of the location
            // fix.
            caseLocation.setStatusDate(DateUtil.formatDate(new Date()));
            // Coordinates travel as strings built by concatenation, so a latitude of 31.2 becomes
            // "31.2".
            point.setLatitude("" + lastLocation.getLatitude());
            point.setLongitude("" + lastLocation.getLongitude());
            caseLocation.setStatusLocation(point);
        }

        return caseLocation;
    }

    /**
     * This method will check if the selected driver is the logged-in user
     */
    private boolean isLoggedInDriver(DriverViewModel driver) {
        // Stays false unless a session exists and its OAuth2 user id equals the driver id; for
        // example, driver id "42" against user id 42 gives true.
        boolean result = false;
        try {
            LoginSession session = AppPreferences.getLoginInfo(mView.getActivity());
            // A non-numeric id such as "abc" throws here, is logged below, and leaves the result
            // false, so that driver is treated as someone else.
            int id = Integer.parseInt(driver.getId());
            if (session != null && id == session.getOAuth2User().getId()) {
                result = true;
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "LoginResultVO.getId", e);
        }
        return result;
    }

    @Override
    public void loadDriverList(final int caseId, String accessToken) {
        // Remembered so that the later case-list result can find this case among the on-process
        // cases.
        mCaseId = caseId;
        mView.showLoading();
        CallbackWrapper<List<DriverViewModel>> wrapper = new CallbackWrapper<>(mView.getActivity());
        wrapper.setCallback(new CallbackWrapper.ResponseListener<List<DriverViewModel>>() {


            @Override
            public void onUnauthorized() {
                mView.hideLoading();
            }

            @Override
            public void onServerError() {
                mView.hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                mView.hideLoading();
                // Only timeouts and refused connections show a message; any other failure just
                // hides the loading indicator.
                if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
                    mView.showMessage(mView.getContext().getString(R.string.error_network));
                }
            }

            @Override
            public void onResponse(Call<List<DriverViewModel>> call, Response<List<DriverViewModel>> response) {
                mView.hideLoading();
                if (response.isSuccessful()) {
                    handleDriverListSuccess(response);
                } else {
                    handleDriverListError(response);

                }
            }
        });
        // Kept in listCall so that close() can cancel a pending driver request.
        listCall = mDriverListCaseService.getDrivers(accessToken, caseId);
        listCall.enqueue(wrapper);
    }

    @Override
    public void loadCaseList(String accessToken, CaseListService caseListService) {
        // Show the progress bar for the APIs
        mView.showProgress();
        // Add callbacks for the API response in the API call
        CallbackWrapper<ApiResponse<CaseCategory>> wrapper = new CallbackWrapper<>(mView.getActivity());
        // Every outcome dismisses both the success dialog and the progress indicator, so a success
        // dialog shown after an assignment stays open until the case list has been answered.
        wrapper.setCallback(new CallbackWrapper.ResponseListener<ApiResponse<CaseCategory>>() {
            @Override
            public void onUnauthorized() {
                mView.dismissSuccessDialog();
                mView.dismissProgress();
            }

            @Override
            public void onServerError() {
                mView.dismissSuccessDialog();
                mView.dismissProgress();
            }

            @Override
            public void onFailure(Call<ApiResponse<CaseCategory>> call, Throwable throwable) {
                mView.dismissSuccessDialog();
                mView.dismissProgress();
                if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
                    // Unlike the driver requests, a network failure here shows the generic error
                    // text rather than the network one.
                    mView.showMessageById(R.string.error_message);
                }
            }

            @Override
            public void onResponse(Call<ApiResponse<CaseCategory>> call, Response<ApiResponse<CaseCategory>> response) {
                mView.dismissSuccessDialog();
                mView.dismissProgress();
                if (response.isSuccessful()) {
                    handleAssistanceListSuccess(response);
                } else {
                    handleAssistanceListError(response);
                }
            }
        });
        // Kept in assistanceListCall so that close() can cancel it.
        assistanceListCall = caseListService.getCases(accessToken);
        assistanceListCall.enqueue(wrapper);
    }

    @Override
    public void close() {
        // Each null check skips a request that was never started on this presenter.
        if (listCall != null) {
            listCall.cancel();
        }
        if (assignCaseCall != null) {
            assignCaseCall.cancel();
        }
        if (assistanceListCall != null) {
            assistanceListCall.cancel();
        }
    }

    /**
     * Requests the selected driver for the case.
     * For logged in driver, the API called is the assignSelfPost
     * For non-logged in driver, the API called is the reassignDriver
     */
    @Override
    public void completingCase(String accessToken, int caseId, DriverViewModel driverModel) {
        mView.showLoading();
        // Worked out before the request and captured as final, so the callback shows the dialog
        // that matches the branch chosen below.
        final boolean isLoggedIn = isLoggedInDriver(driverModel);
        CallbackWrapper<ResponseBody> wrapper = new CallbackWrapper(mView.getActivity());
        wrapper.setCallback(new CallbackWrapper.ResponseListener<ResponseBody>() {
            @Override
            public void onUnauthorized() {
                mView.hideLoading();
            }

            @Override
            public void onServerError() {
                mView.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                mView.hideLoading();
                if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
                    mView.showMessage(mView.getContext().getString(R.string.error_network));
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mView.hideLoading();
                if (response.isSuccessful()) {
                    if (isLoggedIn) {
                        mView.showDriverDialog(driverModel);
                    } else {
                        mView.showAssignSuccessDialog(driverModel);
                    }
                } else {
                    processErrorMessage(response);
                }
            }
        });

        // The logged-in driver is sent with a location body built from the last fix, while any
        // other driver is sent by numeric id through reassignDriver.
        if (isLoggedIn) {
            assignCaseCall = mDriverListCaseService.assignSelfPost(accessToken, caseId, createCaseLocation(String.valueOf(caseId)));
            assignCaseCall.enqueue(wrapper);
        } else {
            int id = Integer.parseInt(driverModel.getId());
            assignCaseCall = mDriverListCaseService.reassignDriver(accessToken, caseId, id);
            assignCaseCall.enqueue(wrapper);
        }
    }

    /**
     * Assign a case to a driver.
     * For logged in driver, the API called is the assignSelf
     * For non-logged in driver, the API called is the assignDriver
     */
    @Override
    public void assignDriver(String accessToken, int caseId, DriverViewModel driverModel) {
        mView.showLoading();
        final boolean isLoggedIn = isLoggedInDriver(driverModel);
        CallbackWrapper<ResponseBody> wrapper = new CallbackWrapper(mView.getActivity());
        wrapper.setCallback(new CallbackWrapper.ResponseListener<ResponseBody>() {
            @Override
            public void onUnauthorized() {
                mView.hideLoading();
            }

            @Override
            public void onServerError() {
                mView.hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                mView.hideLoading();
                if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
                    mView.showMessage(mView.getContext().getString(R.string.error_network));
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mView.hideLoading();
                if (response.isSuccessful()) {
                    // If the driver is logged using this device, his status is set to available
                    if (isLoggedIn) {
                        // The status is set before the dialog is shown, and only on this
                        // self-assignment path; completingCase does not change the status.
                        ServiceProxy.setStatus(DriverStatus.AVAILABLE);
                        mView.showDriverDialog(driverModel);
                    } else {
                        mView.showAssignSuccessDialog(driverModel);
                    }
                } else {
                    processErrorMessage(response);
                }
            }
        });
        if (isLoggedIn) {
            assignCaseCall = mDriverListCaseService.assignSelf(accessToken, caseId, createCaseLocation(String.valueOf(caseId)));
            assignCaseCall.enqueue(wrapper);
        } else {
            int id = Integer.parseInt(driverModel.getId());
            assignCaseCall = mDriverListCaseService.assignDriver(accessToken, caseId, id);
            assignCaseCall.enqueue(wrapper);
        }
    }

    /**
     * Shows the server's message from a failed assignment. For example, a 400 with message "X"
     * shows "X", while a 500 shows the generic error text whatever the body says.
     */
    private void processErrorMessage(Response<ResponseBody> response) {
        try {
            // Reading the body as a string consumes it, so it can be parsed only once.
            String responseString = response.errorBody().string();
            ErrorResponse errorResponse = new Gson().fromJson(responseString, ErrorResponse.class);
            // A body that Gson turns into null falls back to the generic message.
            if (errorResponse == null) {
                mView.showMessageById(R.string.error_message);
                return;
            }
            String message = errorResponse.getMessage();
            int code = response.code();
            if (code == 500) {
                message = mView.getActivity().getString(R.string.error_message);
            }
            mView.showMessage(message);
        } catch (JsonSyntaxException | IOException e) {
            Log.e(TAG, "processErrorMessage", e);
            mView.showMessageById(R.string.error_message);
        }
    }

    /**
     * Validates the case before the selected driver is confirmed
     */
    @Override
    public void reassignDriver(String accessToken, int caseId, final DriverViewModel driverModel) {
        // Only validates the case; the actual assignment happens later, after the view calls back
        // through confirmDriverSelection.
        mView.showLoading();
        CallbackWrapper<CaseValidateResponse> wrapper = new CallbackWrapper<>(mView.getContext());
        wrapper.setCallback(new CallbackWrapper.ResponseListener<CaseValidateResponse>() {
            @Override
            public void onUnauthorized() {
                mView.hideLoading();
            }

            @Override
            public void onServerError() {
                mView.hideLoading();

            }

            @Override
            public void onFailure(Call<CaseValidateResponse> call, Throwable throwable) {
                mView.hideLoading();
                if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
                    // A network failure during validation shows the generic error text, not the
                    // network one.
                    mView.showMessage(mView.getContext().getString(R.string.error_message));
                }
            }


            @Override
            public void onResponse(Call<CaseValidateResponse> call, Response<CaseValidateResponse> response) {
                mView.hideLoading();
                int code = response.code();
                // A 422 means the case cannot take this driver, so a cancel dialog appears
                // instead. For example, a 200 whose body has isAllowWarning true calls
                // confirmDriverSelection(driverModel, true).
                if (code == 422) {
                    mView.showCancelDialog();
                } else {
                    // Other responses including success
                    CaseValidateResponse body = response.body();
                    // An error status other than 422 has no body and confirms without warning.
                    boolean allowWarning = body != null && body.isAllowWarning;
                    mView.confirmDriverSelection(driverModel, allowWarning);
                }
            }
        });

        DriverService driverListCaseService = mDriverListCaseService;
        driverListCaseService.validateCase(accessToken, caseId).enqueue(wrapper);
    }

    /**
     * Works like processErrorMessage except that a 500 still shows the server's own message.
     */
    public void handleDriverListError(Response<List<DriverViewModel>> response) {
        // Error message
        try {
            String message = response.errorBody().string();
            ErrorResponse errorResponse = new Gson().fromJson(message, ErrorResponse.class);
            if (errorResponse == null) {
                mView.showMessageById(R.string.error_message);
                return;
            }
            mView.showMessage(errorResponse.getMessage());
        } catch (JsonSyntaxException | IOException e) {
            Log.e(TAG, "onGetDriverFailure", e);
            mView.showMessageById(R.string.error_message);
        }
    }

    /**
     * The list is replaced, not merged, so drivers from an earlier load are dropped; with a null
     * list nothing happens and refreshList is not called.
     */
    public void handleDriverListSuccess(Response<List<DriverViewModel>> response) {
        // Notifying the adapter of the change in data
        if (mList != null) {
            mList.clear();
            List<DriverViewModel> body = response.body();
            mList.addAll(body);
            mView.refreshList();
        }
    }

    /**
     * Works like handleDriverListError but for the case-list request.
     */
    public void handleAssistanceListError(Response<ApiResponse<CaseCategory>> response) {
        // Error message
        try {
            String message = response.errorBody().string();
            ErrorResponse error = new Gson().fromJson(message, ErrorResponse.class);
            if (error == null) {
                mView.showMessageById(R.string.error_message);
                return;
            }
            mView.showMessage(error.getMessage());
        } catch (JsonSyntaxException | IOException e) {
            Log.e(TAG, "onGetCasesFailure", e);
            mView.showMessageById(R.string.error_message);
        }
    }

    /**
     * Decides what to do after an assignment from the user's case categories: open the assigned
     * case, close the screen, or show an error.
     */
    public void handleAssistanceListSuccess(Response<ApiResponse<CaseCategory>> response) {
        // Getting the list of case from the result
        ApiResponse<CaseCategory> body = response.body();
        List<CaseCategory> list = body.getData();
        // Finding if we have a pending and on-process case
        CaseCategory pendingCase = null;
        CaseCategory onProcessCase = null;
        CaseResponse filteredCase = null;
        // Codes match case-insensitively, and if a code appears twice, the later category wins.
        for (CaseCategory category : list) {
            String status = category.getCategoryCode();
            // Category of the pending cases
            if (status.equalsIgnoreCase(CaseStatus.PENDING_TO_START.name())) {
                pendingCase = category;
            }

            // Category of the on-process cases
            if (status.equalsIgnoreCase(CaseStatus.ON_PROCESS.toString())) {
                onProcessCase = category;
            }

        }
        // Navigation is attempted only when an on-process case exists and the pending category is
        // present but empty. For example, on-process cases [7] with an empty pending list and
        // mCaseId 7 save case 7 and open it.
        if (onProcessCase != null && !onProcessCase.getAssistanceCaseList().isEmpty()
                && pendingCase != null && pendingCase.getAssistanceCaseList().isEmpty()) {

            // Checking if the on-progress case is selected case
            for (CaseResponse caseResponse : onProcessCase.getAssistanceCaseList()) {
                if (caseResponse.caseId == mCaseId) {
                    filteredCase = caseResponse;
                    break;
                }
            }
            // Navigating the user to the case
            if (filteredCase != null) {
                CaseInformation information = CaseViewModelTransform.toCaseViewModel(mView.getActivity(), filteredCase);
                IncidentCaseVO incidentCaseVO = CaseViewModelTransform.toIncidentCaseVO(filteredCase);
                // Save the info
                try {
                    // A failed save is only logged; navigation still goes ahead.
                    IncidentCaseHelper.saveIncidentCase(mView.getActivity(), incidentCaseVO);
                } catch (IOException e) {
                    Log.e(TAG, "onGetCasesSuccess", e);
                }
                mView.navigateToCaseInformation(filteredCase.caseStatus, information);
            }
            // Returns even when no on-process case matches mCaseId, so that case ends with no
            // message and no navigation.
            return;
        }
        // Pending cases that remain close the screen. Otherwise, for example when the pending
        // category is missing or both lists are empty, the generic error is shown.
        if (pendingCase != null && !pendingCase.getAssistanceCaseList().isEmpty()) {
            // Pending cases remain, closing the screen
            if (mView.getActivity() != null) {
                mView.getActivity().finish();
            }
        } else {
            mView.showMessageById(R.string.error_message);
        }
    }
}
