/*
 * Handles a case push notification by fetching that case's detail and deciding where the home view
 * goes next. handlePushCase starts the request, shows a progress dialog and registers a listener.
 * The listener hides the dialog and then picks an outcome from the notification type, the push
 * status and the case status parsed from the body: an error, a cancelled notice, the cancelled
 * case screen, the center service screen, or no change. Every started call stays in mCalls until
 * release cancels them, and requiresCaseRefresh decides which types may continue when the body is
 * empty.
 */
package com.peldetra.hexalitepa.ui.home;

import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.vo.PushPayLoadVO;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ContentPresenter implements HomeAction {

    private static final String TAG = "ContentPresenter";
    private HomeView mView;
    private CaseListService mService;
    /**
     * Holds the most recent detail call; each one is also added to mCalls.
     */
    private Call<ResponseBody> mCallService;
    /**
     * Status of the last push, with null stored as an empty string.
     */
    private String mCaseStatus;
    private final List<Call<ResponseBody>> mCalls = new ArrayList<>();

    public ContentPresenter(HomeView view, CaseListService service) {
        mView = view;
        mService = service;
    }

    @Override
    public void release() {
        // Every detail request started by a push is tracked, so all of them are cancelled here.
        for (Call<ResponseBody> call : mCalls) call.cancel();
        mCalls.clear();
    }

    @Override
    public void handlePushCase(String caseNo, int caseId, PushPayLoadVO.NotificationType notificationType, String caseStatus) {
        CallbackWrapper<ResponseBody> wrapper = new CallbackWrapper<>(mView.getContext());
        mCallService = mService.getCaseDetail(AppPreferences.getLoginDisplayName(mView.getContext()), caseId);
        mCallService.enqueue(wrapper);
        mCalls.add(mCallService);
        mView.showProgressDialog();
        // Null becomes an empty string because the callback calls equalsIgnoreCase on this value,
        // and calling it on null would throw.
        if (caseStatus != null) {
            mCaseStatus = caseStatus;
        } else {
            mCaseStatus = "";
        }
        // A final copy is captured so the callback compares against this push's status even if a
        // later push overwrites mCaseStatus first.
        final String pushStatus = mCaseStatus;
        wrapper.setCallback(new CallbackWrapper.ResponseListener<ResponseBody>() {
            @Override
            public void onUnauthorized() {
                mView.hideProgressDialog();
            }

            @Override
            public void onServerError() {
                mView.hideProgressDialog();
                mView.openCenterService(null);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mView.hideProgressDialog();
                mView.openCenterService(null);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mView.hideProgressDialog();
                try {
                    if (response.isSuccessful()) {
                        String caseStatus = null;
                        ResponseBody body = response.body();
                        // An empty body stops here only for types outside requiresCaseRefresh; for
                        // example, an empty CancelJob response goes on to the checks below.
                        if (body.contentLength() == 0 && !requiresCaseRefresh(notificationType)) {
                            mView.showError(caseNo);
                            return;
                        }

                        // A CancelJob push with any status other than the two driver timeouts
                        // shows the cancelled notice without parsing the body; a null push status
                        // became an empty string, so it also takes this branch.
                        if (PushPayLoadVO.NotificationType.CancelJob
                                .equals(notificationType) &&
                                !pushStatus.equalsIgnoreCase("ID_DRIVER_TIMEOUT") && !pushStatus.equalsIgnoreCase("DD_DRIVER_TIMEOUT")) {
                            mView.showCaseCancelled(caseNo, caseId);
                            return;
                        }

                        // Driver timeout statuses are left without any navigation
                        if (!pushStatus.equalsIgnoreCase("ID_DRIVER_TIMEOUT") && !pushStatus.equalsIgnoreCase("DD_DRIVER_TIMEOUT")) {
                            // If parsing yields null, caseStatus stays null, neither cancelled
                            // value matches, and the center service screen opens.
                            CaseResponse caseRes = RestServiceFactory.parseBody(CaseResponse.class, body);
                            if (caseRes != null) {
                                caseStatus = caseRes.getCaseStatus();
                            }

                            // Both values are compared ignoring case, so a body status of
                            // "CANCELLED" also opens the cancelled case UI.
                            if ("cancelled".equalsIgnoreCase(caseStatus) || "CANCELLED_BY_AGA".equalsIgnoreCase(caseStatus)) {
                                mView.openCaseUi(CaseStatus.CanceledStatus, caseId);
                            } else {
                                mView.openCenterService(null);
                            }
                        }
                    } else {
                        mView.openCenterService(null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true for eight notification types and false for any other, including null, because
     * each check calls equals on the constant rather than on the argument.
     */
    public boolean requiresCaseRefresh(PushPayLoadVO.NotificationType payload) {
        return PushPayLoadVO.NotificationType.RejectByDriver
                .equals(payload) ||

                PushPayLoadVO.NotificationType.CancelJob
                        .equals(payload) ||

                PushPayLoadVO.NotificationType.DispatcherReceiveCase.equals(payload) ||

                PushPayLoadVO.NotificationType.ScheduledCase.equals(payload) ||

                PushPayLoadVO.NotificationType.ScheduledCaseReminder.equals(payload) ||

                PushPayLoadVO.NotificationType.AuctionNormalAccepted.equals(payload) ||

                PushPayLoadVO.NotificationType.AuctionScheduled.equals(payload) ||

                PushPayLoadVO.NotificationType.AuctionScheduledReminder.equals(payload);
    }

}
