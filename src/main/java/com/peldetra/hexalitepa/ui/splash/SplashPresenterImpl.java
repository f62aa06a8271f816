/*
 * Decides where the app goes at launch and shows the matching version-update dialogs on the
 * `SplashView`. `startSession` requests a client token, then runs the version check for
 * `driverId`, and `onVersionChecked` turns its outcome into an error, a dialog, or a case-list
 * load. `continueLaunch` skips straight to the case-list load. `loadCaseList` fetches the driver's
 * case categories. The same list then drives two things: `handleCaseList` picks the screen
 * (selector or a cancelled case awaiting media upload), and `updateDriverStatus` saves any
 * in-progress case and sets the driver status. All network results arrive through asynchronous
 * Retrofit callbacks that call back into the view.
 */
package com.peldetra.hexalitepa.ui.splash;

import android.util.Log;

import app.repository.AppVersionRepository;
import app.status.FailureReason;

import com.peldetra.hexalitepa.api.DriverService;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.data.AppVersion;
import com.peldetra.hexalitepa.data.AppVersionInfo;
import com.peldetra.hexalitepa.data.CaseCategory;
import com.peldetra.hexalitepa.data.ClientTokenRequest;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.repository.MediaUploadRepository;
import com.peldetra.hexalitepa.repository.Repository;
import com.peldetra.hexalitepa.services.ProviderLocationService;
import com.peldetra.hexalitepa.services.ServiceProxy;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelTransform;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseStatus;
import com.peldetra.hexalitepa.ui.common.ApiResponse;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.vo.ClientTokenResponse;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashPresenterImpl implements SplashPresenter {

    private final static String TAG = "SplashPresenter";
    private final SplashView view;
    private final DriverService service;
    private final CaseListService mCaseListService;
    private final MediaUploadRepository mMediaUploadRepository;
    private final Repository mCaseRepository;
    private final AppVersion currentAppVersionOnDevice;

    /**
     * Identifies the driver in the version check made by `checkVersion`.
     */
    private String driverId = "";


    public SplashPresenterImpl(SplashView view,
                           DriverService service,
                           CaseListService caseListService,
                           MediaUploadRepository mediaUploadRepository,
                           Repository repository,
                           AppVersion appVersion,
                           String id) {
        this.view = view;
        this.service = service;
        this.mCaseListService = caseListService;
        this.mMediaUploadRepository = mediaUploadRepository;
        this.mCaseRepository = repository;
        this.currentAppVersionOnDevice = appVersion;
        this.driverId = id;

    }

    /**
     * Used when the version check reports invalid driver info; the view's beta dialog gets the
     * force flag as given.
     */
    private void showAlert(String changeLog, boolean isForceUpdate, String url) {
        view.showBetaDialog(changeLog, isForceUpdate, url);
    }

    /**
     * A forced update gets the info dialog, which offers only the download URL; otherwise the
     * confirm dialog lets the user choose.
     */
    private void showUpdateDialog(String changeLog, boolean isForceUpdate, String url) {
        if (isForceUpdate) {
            view.showInfoDialog(changeLog, url);
        } else {
            view.showConfirmDialog(changeLog, url);
        }
    }

    /**
     * Used for beta results, where the caller always passes true for the force flag.
     */
    private void showUpdateNotice(String changeLog, boolean isForceUpdate, String url) {
        view.showRollbackDialog(changeLog, isForceUpdate, url);
    }


    /**
     * An in-progress case always wins and goes to the selector. Otherwise a cancelled case still
     * pending media upload is shown only if the media repository matches one of its ids, and the
     * matched case is the one shown.
     */
    private void handleCaseList(List<CaseCategory> categoryList) {
        if (!hasOnProcessCase(categoryList)) {
            final List<CaseResponse> caseList = findCancelledPendingCases(categoryList);
            if (hasCases(caseList)) {
                final List<String> cancelledCaseIdList = collectCaseIds(caseList);
                // The repository gets every id in the cancelled-pending category and returns the
                // matching one, or null when none match, which sends the user to the selector.
                final String cancelledCaseId = mMediaUploadRepository.findCancelledCaseId(cancelledCaseIdList);
                if (cancelledCaseId != null) {
                    // Shows the case of the cancelled-pending category whose id the repository
                    // matched.
                    CaseResponse cancelledCase = null;
                    // The loop has no break, so if several cases share the matched id, the last
                    // one is shown.
                    for (CaseResponse caseResponse : caseList) {
                        if (caseResponse != null && cancelledCaseId.equals(String.valueOf(caseResponse.caseId))) {
                            cancelledCase = caseResponse;
                        }
                    }
                    IncidentCaseVO incidentCaseVO = CaseViewModelTransform.toIncidentCaseVO(cancelledCase);
                    view.showIncidentCase(incidentCaseVO);
                } else {
                    view.openSelector();
                }
            } else {
                view.openSelector();
            }
        } else {
            view.openSelector();
        }
    }

    private boolean hasCases(List<CaseResponse> caseList) {
        return caseList != null && !caseList.isEmpty();
    }

    /**
     * Ids are stringified so they compare with the repository's string ids; null entries are
     * skipped, so the result can be shorter than the input.
     */
    private List<String> collectCaseIds(List<CaseResponse> caseList) {
        if (caseList == null || caseList.isEmpty()) {
            return Collections.emptyList();
        }

        final List<String> caseIdList = new ArrayList<>();

        for (CaseResponse caseResponse : caseList) {
            if (caseResponse != null) {
                caseIdList.add(String.valueOf(caseResponse.caseId));
            }
        }

        return caseIdList;
    }

    /**
     * Only the first category whose code equals `CANCELLED_PENDING_MEDIA_UPLOAD`, ignoring case,
     * is used. Its case list is returned as is and may be null, which `hasCases` treats as empty.
     */
    private List<CaseResponse> findCancelledPendingCases(List<CaseCategory> caseCategoryList) {
        if (caseCategoryList == null || caseCategoryList.isEmpty()) {
            return Collections.emptyList();
        }

        for (CaseCategory caseCategory : caseCategoryList) {
            if (caseCategory != null && CaseStatus.CANCELLED_PENDING_MEDIA_UPLOAD.name().equalsIgnoreCase(caseCategory.getCategoryCode())) {
                return caseCategory.getAssistanceCaseList();
            }
        }

        return Collections.emptyList();
    }

    /**
     * True only when an `ON_PROCESS` category exists and holds at least one case; an empty
     * `ON_PROCESS` category does not count.
     */
    private boolean hasOnProcessCase(List<CaseCategory> caseCategoryList) {

        if (caseCategoryList == null || caseCategoryList.isEmpty()) {
            return false;
        }

        for (CaseCategory caseCategory : caseCategoryList) {
            if (CaseStatus.ON_PROCESS.name().equalsIgnoreCase(caseCategory.getCategoryCode()) && caseCategory.getAssistanceCaseList() != null && !caseCategory.getAssistanceCaseList().isEmpty()) {
                return true;
            }
        }

        return false;
    }

    private void loadCaseList() {
        // Without a valid session, no request is made and the user goes straight to the selector.
        if (view.isSessionValid()) {

            Callback<ApiResponse<CaseCategory>> listener = new CallbackWrapper<ApiResponse<CaseCategory>>(
                    view.getContext()).setCallback(new CallbackWrapper.ResponseListener<ApiResponse<CaseCategory>>() {

                @Override
                public void onServerError() {
                }

                @Override
                public void onUnauthorized() {
                }

                @Override
                public void onFailure(Call<ApiResponse<CaseCategory>> call, Throwable throwable) {
                    // A transport-level failure, such as no connection, reuses the version error
                    // view rather than the network error.
                    view.showVersionError();
                }

                @Override
                public void onResponse(Call<ApiResponse<CaseCategory>> call,
                                       Response<ApiResponse<CaseCategory>> response) {
                    // Navigation and driver-status update both read the same category list. The
                    // navigation is requested first; the in-progress case is then saved and the
                    // status set.
                    if (response.isSuccessful()) {
                        handleCaseList(response.body().getData());
                        updateDriverStatus(response.body().getData());
                    } else {
                        view.showNetworkError();
                    }
                }
            });


            Call<ApiResponse<CaseCategory>> call;
            // Cases are fetched for the login display name, not for `driverId`.
            call = mCaseListService.getCases(view.getLoginDisplayName());
            call.enqueue(listener);
        } else {
            view.openSelector();
        }
    }


    private void checkVersion(String authorization) {
        // The `authorization` argument is not used here; the result comes back asynchronously to
        // `onVersionChecked`.
        new AppVersionRepository().checkVersion(driverId, this::onVersionChecked);
    }

    // Handles the result of the version check.
    private Boolean onVersionChecked(AppVersionInfo appVersionInfo, Boolean beta,
                                     Boolean driverAllowed,
                                     Boolean invalidDriverInfo,
                                     app.model.CheckAppVersionDomainModel versionInfo,
                                     FailureReason failureReason) {
        // Precedence is failure reason, then beta, then invalid driver info, then routing. For
        // example, with no failure, beta false, invalidDriverInfo false and driverAllowed false,
        // `routeVersionResult` calls `loadCaseList`.
        if (failureReason != null) {
            if (failureReason == FailureReason.FAILURE_NO_INTERNET) {
                view.showVersionError();
            } else if (failureReason == FailureReason.FAILURE_INVALID_VERSION_FORMAT) {
                view.showUpdateFailure();
            } else {
                view.showNetworkError();
            }
        } else if (beta) {
            showUpdateNotice(appVersionInfo.beta.changelog, true, appVersionInfo.url);
        } else if (invalidDriverInfo) {
            showAlert(versionInfo.getChangeLog(), versionInfo.getRequireForceUpdate(), versionInfo.getUrlDownload());
        } else {
            routeVersionResult(versionInfo.getChangeLog(), driverAllowed, versionInfo.getRequireForceUpdate(), versionInfo.getUrlDownload());
        }
        // The return value is always true, whichever branch ran.
        return true;
    }

    /**
     * The third parameter receives the force-update flag from the version info. When
     * `driverAllowed` is true, the update dialog is shown and the case list is not loaded here.
     * When it is false, launch continues to the case list.
     */
    private void routeVersionResult(String changeLog,boolean driverAllowed, boolean invalidDriverInfo, String urlDownload) {
        if (driverAllowed) {
            showUpdateDialog(changeLog, invalidDriverInfo, urlDownload);
        } else {
            loadCaseList();
        }
    }

    /**
     * Marks the driver `ON_CASE` when any `ON_PROCESS` category holds cases, saving its first case
     * locally. Otherwise it sets `AVAILABLE`, unless the location service reports the driver on
     * break.
     */
    private void updateDriverStatus(List<CaseCategory> categoryList) {
        boolean isInProgress = false;

        // A null list is treated as empty, which leads to the `AVAILABLE` or on-break branch.
        for (CaseCategory caseCategory : categoryList != null ? categoryList : Collections.<CaseCategory>emptyList()) {
            if (caseCategory.getCategoryCode().equalsIgnoreCase(CaseStatus.ON_PROCESS.toString()) && caseCategory.getAssistanceCaseList() != null && !caseCategory.getAssistanceCaseList().isEmpty()) {
                isInProgress = true;
                AppPreferences.setInProgress(view.getContext(), true);
                // Only the first case of the category is converted and saved as the current
                // incident.
                IncidentCaseVO incidentCaseVO = CaseViewModelTransform
                        .toIncidentCaseVO(caseCategory.getAssistanceCaseList().get(0));

                try {
                    IncidentCaseHelper.saveIncidentCase(view.getContext(), incidentCaseVO);
                } catch (IOException e) {
                    // A failed write is only logged; the in-progress flag and the `ON_CASE` status
                    // are still set.
                    Log.e(TAG, "writeCaseToJSONFile", e);
                }
            }
        }

        if (isInProgress) {
            ServiceProxy.setStatus(DriverStatus.ON_CASE);
        } else {
            // An on-break driver keeps that status when no case is in progress, instead of being
            // switched to `AVAILABLE`.
            if (DriverStatus.ON_BREAK == ProviderLocationService.getDriverStatus()) {
                // Do nothing
            } else {
                ServiceProxy.setStatus(DriverStatus.AVAILABLE);
            }
        }
    }

    @Override
    public void continueLaunch() {
        loadCaseList();
    }

    @Override
    public void startSession() {
        // The token request body is the map form of a default `ClientTokenRequest`.
        ClientTokenRequest clientTokenRequest = new ClientTokenRequest();
        service.requestClientToken(clientTokenRequest.toMap())
                .enqueue(new Callback<ClientTokenResponse>() {
                    @Override
                    public void onFailure(Call<ClientTokenResponse> call, Throwable throwable) {
                        view.showVersionError();
                    }

                    @Override
                    public void onResponse(Call<ClientTokenResponse> call, Response<ClientTokenResponse> response) {
                        if (response.isSuccessful()) {
                            // The token is prefixed as a Bearer authorization value before the
                            // version check starts.
                            checkVersion("Bearer " + response.body().accessToken);
                        } else {
                            view.showNetworkError();
                        }
                    }
                });
    }

    @Override
    public void handleDialogAction(String url) {
        // A null or empty URL cannot be opened, so the update failure is shown instead.
        if (url != null && !url.matches("")) {
            view.openUpdateUrl(url);
        } else {
            view.showUpdateFailure();
        }
    }

}
