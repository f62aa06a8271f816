/*
 * Drives a case's status changes for the case detail screen. updateStatus maps the case's current
 * ServiceStatus to the next AssistanceAction, and acceptByDriver always picks ACCEPT_BY_DRIVER;
 * either way submitCaseStatus sends the action through CaseStatusApi together with the driver's
 * last map fix. A successful response triggers a location upload. It then either closes the host
 * activity or rewrites the locally stored case and tells the view to refresh or open photo upload.
 * The photo upload type is state shared across the asynchronous call: submitCaseStatus records it
 * before the request is enqueued, and handleStatusCallback reads it when the response arrives.
 */
package com.peldetra.hexalitepa.ui.caseDetail;

import android.location.Location;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.api.AssistanceAction;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.location.LocationProvider;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.notification.JPushBoardcastReciever;
import com.peldetra.hexalitepa.repository.impl.MediaUploadRepositoryImpl;
import com.peldetra.hexalitepa.services.ServiceProxy;
import com.peldetra.hexalitepa.ui.caseDetail.status.CaseStatusApi;
import com.peldetra.hexalitepa.ui.caseDetail.update.CaseUpdateRequest;
import com.peldetra.hexalitepa.ui.caseDetail.update.GeoPoint;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.DateUtil;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.util.IncidentCaseUtils;
import com.peldetra.hexalitepa.vo.CaseStatusVO;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ServiceStatus;

import java.util.Date;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/***
 * Provider Info: To change the status of the requested case
 *
 *
 * **/
public class CaseInformationPresenter {
    private static final String TAG = "CaseInformationPres";
    /**
     * Case whose locally stored copy updateLocalCase looks up and rewrites; set once by the
     * constructor.
     */
    private int mCaseId;
    private CaseInformationView mView;
    private final CaseStatusApi mService;
    /**
     * Photo step chosen in submitCaseStatus for the action being sent and read later by
     * handleStatusCallback. It keeps its previous value for actions whose branch does not set it.
     */
    private CaseStatus mPhotoUploadType;
    private MediaUploadRepositoryImpl mMediaUploadRepository;
    /**
     * Next action to send for each current service status, filled once by the constructor; a
     * status with no entry maps to null.
     */
    private HashMap<ServiceStatus, AssistanceAction> mCaseStatusMappingAfterInProgress = new HashMap<>();
    /**
     * Most recent status request, replaced on each submit before it is enqueued.
     */
    private Call<CaseStatusVO> mCall;

    public CaseInformationPresenter(int mCaseId, CaseStatusApi service, CaseInformationView view) {
        this.mCaseId = mCaseId;
        this.mView = view;
        this.mService = service;
        mMediaUploadRepository = new MediaUploadRepositoryImpl();

        // The map has to be filled here, before any updateStatus call can find an action.
        mapCaseStatuses();
    }

    /**
     * Builds the eight status-to-action pairs. For example, a case that is InProgress next sends
     * ON_SPOT_ASSISTANCE, and a Repair case sends REPAIR_COMPLETE_ASSISTANCE.
     */
    private void mapCaseStatuses() {

        mCaseStatusMappingAfterInProgress.put(ServiceStatus.NewRequest, AssistanceAction.ACCEPT_AND_START_ASSISTANCE);
        mCaseStatusMappingAfterInProgress.put(ServiceStatus.PendingToStart, AssistanceAction.START_ASSISTANCE);
        mCaseStatusMappingAfterInProgress.put(ServiceStatus.InProgress, AssistanceAction.ON_SPOT_ASSISTANCE);
        mCaseStatusMappingAfterInProgress.put(ServiceStatus.Repair, AssistanceAction.REPAIR_COMPLETE_ASSISTANCE);
        mCaseStatusMappingAfterInProgress.put(ServiceStatus.TowingLoad, AssistanceAction.LOADING_COMPLETE_ASSISTANCE);
        mCaseStatusMappingAfterInProgress.put(ServiceStatus.ArriveDeliveryPoint, AssistanceAction.ARRIVED_AT_DELIVERY_STATUS_ASSISTANCE);
        mCaseStatusMappingAfterInProgress.put(ServiceStatus.TowingDeliver, AssistanceAction.DELIVERED_ASSISTANCE);
        mCaseStatusMappingAfterInProgress.put(ServiceStatus.ServiceOver, AssistanceAction.SERVICE_OVER_ASSISTANCE);

    }

    /**
     * Runs after a successful server response for each action other than ACCEPT_BY_DRIVER. Each
     * branch first rewrites the local case with the request status that matches the action, and it
     * only reacts in the view when that write returned true.
     */
    private void handleStatusCallback(final AssistanceAction action) {

        switch (action) {
            // The accept and start branches refresh the view through onStatusUpdated. They also
            // stop the notification sound, even when the local write fails.
            case ACCEPT_AND_START_ASSISTANCE: {
                if (updateLocalCase(mCaseId, RequestStatus.SERVICE_STARTED.toString())){
                    mView.onStatusUpdated(action);
                }
                JPushBoardcastReciever.stopNotificationSound();
                break;
            }

            case ACCEPT_BY_DRIVER:
                if (updateLocalCase(mCaseId, RequestStatus.ACCEPTED.toString())){
                    mView.onStatusUpdated(action);
                }
                JPushBoardcastReciever.stopNotificationSound();

                break;
            case START_ASSISTANCE: {
                if (updateLocalCase(mCaseId, RequestStatus.SERVICE_STARTED.toString())){
                    mView.onStatusUpdated(action);
                }

                JPushBoardcastReciever.stopNotificationSound();

                break;
            }

            // From arrival on spot onward, a saved status opens photo upload for the step recorded
            // by submitCaseStatus instead of refreshing the view.
            case ON_SPOT_ASSISTANCE:
                if (updateLocalCase(mCaseId, RequestStatus.ARRIVED_ON_SPOT.toString())){
                    mView.showPhotoUpload(mPhotoUploadType);
                }
                break;
            case REPAIR_COMPLETE_ASSISTANCE:
                if (updateLocalCase(mCaseId, RequestStatus.REPAIR_COMPLETED.toString())){
                    mView.showPhotoUpload(mPhotoUploadType);
                }
                break;
            case LOADING_COMPLETE_ASSISTANCE:
                if (updateLocalCase(mCaseId, RequestStatus.LOADING_COMPLETED.toString())){
                    mView.showPhotoUpload(mPhotoUploadType);
                }
                break;
            case ARRIVED_AT_DELIVERY_STATUS_ASSISTANCE:
                if (updateLocalCase(mCaseId, RequestStatus.ARRIVED_AT_DELIVERY_POINT.toString())){
                    mView.showPhotoUpload(mPhotoUploadType);
                }
                break;

            case DELIVERED_ASSISTANCE:
                if (updateLocalCase(mCaseId, RequestStatus.DELIVERED.toString())){
                    mView.showPhotoUpload(mPhotoUploadType);
                }
                break;
            case SERVICE_OVER_ASSISTANCE:
                if (updateLocalCase(mCaseId, RequestStatus.SERVICE_OVER.toString())){
                    mView.showPhotoUpload(mPhotoUploadType);
                }
                break;
            // Cancel and complete leave both the local case and the view as they are.
            case CANCELLED_ASSISTANCE_BY_CLIENT:
                break;
            case COMPLETE_ASSISTANCE:
            default:
                break;

        }

    }

    /**
     * Fires a location upload after a status change. Both callbacks are empty, so its outcome has
     * no effect on the status flow.
     */
    private void sendLocationUpdate() {
        LocationProvider.getInstance(mView.getActivity()).uploadLocation(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    /**
     * Sends one status transition to the server. It needs a last known map fix that is not exactly
     * (0,0). Otherwise it shows a location error and sends nothing. The driver distance sent is the
     * distance from that fix to the destination.
     */
    private void submitCaseStatus(String caseId, Location destination, final AssistanceAction action) {
        // The loading indicator is hidden on every exit: the location-error return, a server
        // response, or a failure.
        mView.showLoading();

        // The login display name is passed as the first argument of every status call.
        String loginId = AppPreferences.getLoginDisplayName(HexaliteApplication.getAppContext());

        CaseUpdateRequest caseUpdateRequest = new CaseUpdateRequest();
        caseUpdateRequest.setCaseId(caseId);

        AMapLocation aMapLocation = ProviderLocationManager.getLastLocation();
        GeoPoint geoPoint = new GeoPoint();

        // A missing fix, or one at exactly 0,0, counts as no location.
        boolean error = false;
        if (aMapLocation != null) {
            if (aMapLocation.getLatitude() == 0 && aMapLocation.getLongitude() ==0) {
                error = true;
            }
        } else {
            error = true;
        }

        if (!error) {
            caseUpdateRequest.setCityName(aMapLocation.getCity());
            caseUpdateRequest.setDistrictName(aMapLocation.getDistrict());
            caseUpdateRequest.setDriverAddress(aMapLocation.getAddress());
            // if location is present then only get distance
            caseUpdateRequest.setOptionalDriverDistance(aMapLocation.distanceTo(destination));
            caseUpdateRequest.setProvinceName(aMapLocation.getProvince());

            // The status date is the device's current time, not the time of the fix.
            caseUpdateRequest.setStatusDate(DateUtil.formatStatusDate(new Date()));
            // Coordinates go into the request as decimal strings built by string concatenation.
            geoPoint.setLatitude(aMapLocation.getLatitude() + "");
            geoPoint.setLongitude(aMapLocation.getLongitude() + "");
            caseUpdateRequest.setStatusLocation(geoPoint);
        } else {
            mView.showLocationError();
            mView.hideLoading();
            return;
        }
        // Picks the endpoint for each action. Both accept actions and START_ASSISTANCE use
        // acceptAndStart, and the two start actions also set the driver's status to ON_CASE before
        // the request goes out. Actions that open photo upload afterwards record which photo step
        // it is.
        switch (action) {

            case ACCEPT_BY_DRIVER:
                mCall = mService.acceptAndStart(loginId, caseUpdateRequest);
                break;

            case START_ASSISTANCE:
                ServiceProxy.setStatus(DriverStatus.ON_CASE);
                mCall = mService.acceptAndStart(loginId, caseUpdateRequest);
                break;
            case ACCEPT_AND_START_ASSISTANCE:
                ServiceProxy.setStatus(DriverStatus.ON_CASE);
                mCall = mService.acceptAndStart(loginId, caseUpdateRequest);
                // Accept-and-start records ArrivedOnSpot as the photo step ahead of the actual
                // arrival.
                mPhotoUploadType = CaseStatus.ArrivedOnSpot;
                break;

            case ON_SPOT_ASSISTANCE:
                mCall = mService.markArrivedOnSpot(loginId, caseUpdateRequest);
                mPhotoUploadType = CaseStatus.ArrivedOnSpot;
                break;
            case REPAIR_COMPLETE_ASSISTANCE:
                mCall = mService.markRepairCompleted(loginId, caseUpdateRequest);
                mPhotoUploadType = CaseStatus.RepairCompleteStatus;
                break;
            case LOADING_COMPLETE_ASSISTANCE:
                mCall = mService.markLoadingCompleted(loginId, caseUpdateRequest);
                mPhotoUploadType = CaseStatus.LoadingCompleteStatus;
                break;
            case ARRIVED_AT_DELIVERY_STATUS_ASSISTANCE:
                mCall = mService.markArrivedAtDelivery(loginId, caseUpdateRequest);
                mPhotoUploadType = CaseStatus.ArrivedAtDeliveryPointStatus;
                break;

            case DELIVERED_ASSISTANCE:
                mCall = mService.markDelivered(loginId, caseUpdateRequest);
                mPhotoUploadType = CaseStatus.DeliveredStatus;
                break;

            case SERVICE_OVER_ASSISTANCE:
                mCall = mService.markServiceOver(loginId, caseUpdateRequest);
                mPhotoUploadType = CaseStatus.ServiceOverStatus;
                break;

            case COMPLETE_ASSISTANCE:
                mCall = mService.completeCase(loginId, caseUpdateRequest);
                break;

            case CANCELLED_ASSISTANCE_BY_CLIENT:
                mCall = mService.markCancelledByClient(loginId, caseUpdateRequest);
                break;


        }

        // The call is asynchronous. The callback branches on the action passed to this method, not
        // on mCall.
        mCall.enqueue(new Callback<CaseStatusVO>() {
            @Override
            public void onResponse(Call<CaseStatusVO> call, Response<CaseStatusVO> response) {
                if (response.isSuccessful()) {
                    sendLocationUpdate();
                    // An accept by the driver closes the host activity and skips the local case
                    // update; each other action goes through handleStatusCallback.
                    if (action.toString().equalsIgnoreCase(AssistanceAction.ACCEPT_BY_DRIVER.toString())) {
                        mView.getActivity().finish();
                    } else {
                        handleStatusCallback(action);
                    }
                } else {
                    // A response outside the 2xx range is handed to the view as is, and nothing
                    // local is written.
                    mView.showResponseError(response);
                }
                mView.hideLoading();
            }

            @Override
            public void onFailure(Call<CaseStatusVO> call, Throwable t) {
                // A network or conversion failure only reports to the view and hides loading; the
                // local case is left untouched.
                mView.onUpdateFailed();
                mView.hideLoading();

            }
        });
    }


    /***
     * Update status for local data
     * */
    public boolean updateLocalCase(int caseId, String textCaseStatus) {
        // Returns true only when the stored case was found and rewritten without an exception. The
        // lookup uses the presenter's own case id. The case status is always set to InProgress,
        // while the request status and text status both come from the given text.
        boolean status = false;

        try {
            IncidentCaseVO incidentCaseVO = IncidentCaseUtils.findIncidentCaseById(mView.getActivity(), mCaseId);

            if (incidentCaseVO != null) {
                incidentCaseVO.setCaseStatus(ServiceStatus.InProgress);
                incidentCaseVO.setRequestStatus(RequestStatus.fromString(textCaseStatus));
                incidentCaseVO.setTextCaseStatus(textCaseStatus);

                // Clear runs before save. An exception from either call is logged, and the method
                // returns false.
                IncidentCaseHelper.clearIncidentCase(mView.getActivity());
                IncidentCaseHelper.saveIncidentCase(mView.getActivity(), incidentCaseVO);
                status = true;
            } else {
                Log.d(TAG, "updateCaseDetail: incidentCaseVO is NULL!");

            }

        } catch (Exception e) {
            Log.e(TAG, "updateCaseDetail.writeCaseToJSONFile", e);
        }

        return status;

    }


    /**
     * Looks up the next action for the case's current status and submits it; the destination is
     * used for the distance field. For example, PendingToStart sends START_ASSISTANCE.
     */
    public void updateStatus(String caseId, Location destination, ServiceStatus serviceStatus) {
        AssistanceAction assistanceAction = mCaseStatusMappingAfterInProgress.get(serviceStatus);
        submitCaseStatus(caseId, destination, assistanceAction);
    }

    public void acceptByDriver(String caseId, Location destination, ServiceStatus serviceStatus) {

        // Always submits ACCEPT_BY_DRIVER, and on success the host activity is closed.
        submitCaseStatus(caseId, destination, AssistanceAction.ACCEPT_BY_DRIVER);
    }
}
