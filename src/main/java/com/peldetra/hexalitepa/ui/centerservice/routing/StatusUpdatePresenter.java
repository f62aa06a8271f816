/*
 * Handles a status update request for a case. When validation is off, updateStatus navigates
 * straight to the current status. When it is on, checkMediaUpload asks MediaUploadRepository
 * whether upload data exists for the case's request status. If it does, advanceCase moves the
 * status one step for RSA, special assistance or towing, refreshes the case, and then either
 * navigates or shows the service-over message. If it does not, handleProgress refreshes the case
 * and shows a message for the request status, or navigates to the unchanged status. The
 * IncidentCaseVO is changed in place, so the caller's object carries the new status.
 */
package com.peldetra.hexalitepa.ui.centerservice.routing;

import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.repository.MediaUploadRepository;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ServiceStatus;
import com.peldetra.hexalitepa.vo.ServiceType;

public class StatusUpdatePresenter implements StatusUpdateCallback {

    private StatusUpdateView mView;
    private MediaUploadRepository mMediaUploadRepository;

    public StatusUpdatePresenter(StatusUpdateView view,
                                 MediaUploadRepository repository) {
        mView = view;
        mMediaUploadRepository = repository;
    }

    private void showStatus(ServiceStatus status,
                            CaseInformation caseInformation) {
        mView.navigateToStatus(status, caseInformation);
    }

    private void checkMediaUpload(IncidentCaseVO caseInformation,
                                  CaseInformation caseDetail) {
        // The case id is turned into a string to look up upload data in the repository.
        mView.showLoading();
        RequestStatus requestStatus = caseInformation.getRequestStatus();
        boolean hasRequestUploadData = mMediaUploadRepository.hasRequestStatus(String
                .valueOf(caseInformation.getCaseId()), requestStatus);

        if (hasRequestUploadData) {
            advanceCase(caseInformation, caseDetail);
        } else {
            handleProgress(requestStatus, caseInformation, caseDetail);
        }
    }

    /**
     * Moves the case one step along the flow for its service type. RSA and SPECIAL_ASSISTANCE go
     * PendingToStart, InProgress, Repair, ServiceOver. TOWING goes PendingToStart, InProgress,
     * TowingLoad, ArriveDeliveryPoint, TowingDeliver, ServiceOver. Other service types keep their
     * status but are still refreshed and navigated.
     */
    private void advanceCase(IncidentCaseVO caseBasicInformation,
                             CaseInformation caseDetail) {
        // only a case that is already over shows a status message instead of navigating
        boolean advanced = false;
        // caseStatus stays None unless the case is already ServiceOver.
        CaseStatus caseStatus = CaseStatus.None;
        ServiceType serviceType = caseBasicInformation.getServiceType();
        if (serviceType == ServiceType.RSA || serviceType == ServiceType.SPECIAL_ASSISTANCE) {
            switch (caseBasicInformation.getCaseStatus()) {
                case PendingToStart:
                case InProgress:
                    // For an InProgress case, SERVICE_STARTED keeps it InProgress, and any other
                    // request status, including ARRIVED_ON_SPOT, moves it to Repair. Statuses not
                    // listed in this switch, such as TowingLoad, pass through unchanged.
                    RequestStatus requestStatus =
                            caseBasicInformation.getRequestStatus();
                    // A pending case with upload data for its status is promoted to InProgress.
                    if (requestStatus == RequestStatus.SERVICE_STARTED
                            || caseBasicInformation.getCaseStatus() == ServiceStatus.PendingToStart) {
                        if (caseBasicInformation.getCaseStatus() ==
                                ServiceStatus.PendingToStart) {
                            caseBasicInformation.setCaseStatus(ServiceStatus.InProgress);
                        }
                    } else if (requestStatus == RequestStatus.ARRIVED_ON_SPOT) {
                        caseBasicInformation.setCaseStatus(ServiceStatus.Repair);
                    } else {
                        caseBasicInformation.setCaseStatus(ServiceStatus.Repair);
                    }
                    break;
                case Repair:
                    caseBasicInformation.setCaseStatus(ServiceStatus.ServiceOver);
                    break;
                case ServiceOver:
                    advanced = true;
                    caseStatus = CaseStatus.ServiceOverStatus;
                    break;
            }
        } else if (serviceType == ServiceType.TOWING) {
            switch (caseBasicInformation.getCaseStatus()) {
                case PendingToStart:
                case InProgress:
                    // For an InProgress towing case, SERVICE_STARTED keeps it InProgress and any
                    // other request status moves it to TowingLoad.
                    RequestStatus requestStatus =
                            caseBasicInformation.getRequestStatus();
                    // A pending case with upload data for its status is promoted to InProgress.
                    if (requestStatus == RequestStatus.SERVICE_STARTED
                            || caseBasicInformation.getCaseStatus() == ServiceStatus.PendingToStart) {
                        if (caseBasicInformation.getCaseStatus() ==
                                ServiceStatus.PendingToStart) {
                            caseBasicInformation.setCaseStatus(ServiceStatus.InProgress);
                        }
                    } else {
                        caseBasicInformation.setCaseStatus(ServiceStatus.TowingLoad);
                    }
                    break;
                case TowingLoad:
                    caseBasicInformation.setCaseStatus(ServiceStatus.ArriveDeliveryPoint);
                    break;
                case ArriveDeliveryPoint:
                    caseBasicInformation.setCaseStatus(ServiceStatus.TowingDeliver);
                    break;
                case TowingDeliver:
                    caseBasicInformation.setCaseStatus(ServiceStatus.ServiceOver);
                    break;
                case ServiceOver:
                    advanced = true;
                    caseStatus = CaseStatus.ServiceOverStatus;
                    break;
            }
        }
        // The refresh always comes first, and navigation then uses the new status. For example, a
        // towing case at ArriveDeliveryPoint becomes TowingDeliver, and navigateToStatus receives
        // TowingDeliver.
        mView.refreshCase(caseBasicInformation);
        // Only the ServiceOver branches set advanced, so every other case navigates.
        if (advanced && caseStatus != CaseStatus.None) {
            mView.showStatusMessage(caseStatus);
        } else {
            showStatus(caseBasicInformation.getCaseStatus(), caseDetail);
        }
    }

    /**
     * The case status is left unchanged here. Each completed request status gets its own message,
     * and any other request status, such as SERVICE_STARTED, navigates to the current status.
     */
    private void handleProgress(RequestStatus requestStatus,
                                IncidentCaseVO caseInformation,
                                CaseInformation caseDetail) {
        mView.refreshCase(caseInformation);
        switch (requestStatus) {
            case ARRIVED_ON_SPOT:
                mView.showStatusMessage(CaseStatus.ArrivedOnSpot);
                break;
            case REPAIR_COMPLETED:
                mView.showStatusMessage(CaseStatus.RepairCompleteStatus);
                break;
            case SERVICE_OVER:
                mView.showStatusMessage(CaseStatus.ServiceOverStatus);
                break;
            case LOADING_COMPLETED:
                mView.showStatusMessage(CaseStatus.LoadingCompleteStatus);
                break;
            case ARRIVED_AT_DELIVERY_POINT:
                mView.showStatusMessage(CaseStatus.ArrivedAtDeliveryPointStatus);
                break;
            case DELIVERED:
                mView.showStatusMessage(CaseStatus.DeliveredStatus);
                break;
            default:
                showStatus(caseInformation.getCaseStatus(), caseDetail);
                break;
        }
    }

    @Override
    public void updateStatus(boolean validate, IncidentCaseVO caseBasicInformation,
                             CaseInformation caseDetail) {
        // When validate is false, the loading indicator and the upload check are skipped, and
        // navigation uses the status as it is.
        if (validate) {
            checkMediaUpload(caseBasicInformation, caseDetail);
        } else {
            showStatus(caseBasicInformation.getCaseStatus(), caseDetail);
        }
    }
}
