/*
 * Validates the typed username and password, requests a token with a password grant, and routes
 * the result. On success the session is stored and the app version is checked. The callback then
 * chooses, in this order of precedence, the beta dialog, the privacy policy, the driver case load
 * or the dispatcher content screen. On the driver path loading stays visible, because
 * CaseRetrieveService and CaseFileWriteTask hide it later. Unsuccessful HTTP codes map to specific
 * messages or to the change password screen.
 */
package com.peldetra.hexalitepa.ui.login;

import android.os.Bundle;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverRemoteApi;
import com.peldetra.hexalitepa.api.DriverService;
import com.peldetra.hexalitepa.api.GrantType;
import com.peldetra.hexalitepa.data.CaseFinishRequest;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.StringUtils;
import com.peldetra.hexalitepa.vo.LoginSession;

import app.repository.AppVersionRepository;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LoginPresenter implements LoginAction {

    private static final String TAG = "LoginPresenter";

    /**
     * Form keys of the token request built by buildLoginParams.
     */
    public static final String TAG_PARAM_GRANT_TYPE = "grant_type";
    public static final String TAG_PARAM_USER_NAME = "username";
    public static final String TAG_PARAM_PASSWORD = "password";
    private LoginView mView;
    private CaseRetriever mCaseRetrieveService;
    private DriverService mAuthenticationService;
    private LoginViewModel vm;

    LoginPresenter(LoginView view, DriverService service, CaseRetriever caseRetrieveService, LoginViewModel vm) {
        mView = view;
        mAuthenticationService = service;
        mCaseRetrieveService = caseRetrieveService;
        this.vm = vm;
    }

    private HashMap<String, String> buildLoginParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put(TAG_PARAM_GRANT_TYPE, GrantType.GRANT_BY_PASSWORD.toString());
        params.put(TAG_PARAM_USER_NAME, vm.getUsername());
        params.put(TAG_PARAM_PASSWORD, vm.getPassword());
        return params;
    }


    @Override
    public boolean validateInput() {
        // The username is checked first, so when both fields are empty only the username alert
        // shows.
        if (StringUtils.isNullOrEmpty(vm.getUsername())) {
            mView.showAlertRes(R.string.msg_username_empty);
            return false;
        }

        if (StringUtils.isNullOrEmpty(vm.getPassword())) {
            mView.showAlertRes(R.string.msg_password_empty);
            return false;
        }

        return true;
    }

    @Override
    public void performLogin() {
        // Loading is shown before the request. Each failure path below hides it, while a
        // successful response leaves it for handleLoginResponse.
        mView.showLoading();
        CallbackWrapper<LoginSession> wrapper = new CallbackWrapper<>(mView.getContext());
        wrapper.setCallback(new CallbackWrapper.ResponseListener<LoginSession>() {
            @Override
            public void onUnauthorized() {
                // Unauthorized and server error only hide loading here; this listener shows no
                // message for them.
                mView.hideLoading();
            }

            @Override
            public void onServerError() {
                mView.hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                mView.hideLoading();
                mView.showErrorRes(R.string.msg_failed_login_response);
            }

            @Override
            public void onResponse(Call<LoginSession> call, Response<LoginSession> response) {
                if (response.isSuccessful()) {
                    handleLoginResponse(response);
                } else {
                    mView.hideLoading();
                    handleLoginError(response);
                }
            }
        });

        Call<LoginSession> callService = mAuthenticationService.requestToken(buildLoginParams());
        callService.enqueue(wrapper);
    }

    public void handleLoginError(Response<LoginSession> response) {
        // For example, 418 opens change password instead of showing a message, and any other code
        // that reaches here, such as 404, shows the generic login failure.
        switch (response.code()) {
            case 400:
                mView.showErrorRes(R.string.msg_invalid_email);
                break;
            case 418:
                mView.openChangePassword();
                break;
            case 423:
                mView.showErrorRes(R.string.msg_acc_dinonaktifkan);
                break;
            default:
                mView.showErrorRes(R.string.msg_failed_login_response);
        }
    }

    public void handleLoginResponse(Response<LoginSession> response) {
        final LoginSession session = response.body();
        // Expiry is computed before the session is saved, so the copy passed to saveLoginInfo
        // already has it.
        session.computeTokenExpiry();
        AppPreferences.saveLoginInfo(mView.getContext(), session);
        AppVersionRepository repo = new AppVersionRepository();
        // Stays empty if the user or its id cannot be read, and the version check still runs.
        String driverId = "";
        try {
            driverId = String.valueOf(session.getOAuth2User().getId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The branches are checked in order, so a beta build takes precedence over a pending
        // policy. For example, policy version 3 against accepted version 2 opens the privacy
        // policy only when the build is not beta.
        repo.checkVersion(driverId, (info, force, proper, isBeta, appVersion, reason) -> {
            // For beta, ignore any other status
            if (isBeta) {
                mView.hideLoading();
                mView.showBetaDialog(appVersion.getChangeLog(), appVersion.getUrlDownload());
            }
            // For any other account we check if they require to sign the privacy policy
            else if (session.getPolicyVersion() > session.getUserAcceptedPolicyVersion()) {
                Bundle args = new Bundle();
                // The policy screen receives the user id and the required policy version, plus the
                // session.
                args.putLong("USER_ID", session.getUserId());
                args.putInt("POLICY_VERSION", session.getPolicyVersion());
                mView.openPrivacyPolicy(args, session);
                mView.hideLoading();
            }
            // If we have met the checks above and the user role is 'DRIVER' then we def want to continue
            else if (session.getOAuth2User().isDriver()) {
                // A user who is both a driver and MDD takes this path; the role only changes which
                // event is tracked.
                if (session.getOAuth2User().isMdd()) {
                    AnalyticsTracker.trackEvent("info_event :: MDD role logged in!");
                } else {
                    AnalyticsTracker.trackEvent("info_event :: Driver-only role logged in!");
                }

                // Loading stays shown; the retriever updates its message, and the later steps hide
                // it.
                mCaseRetrieveService.retrieveCases(session);
            }
            // If the account is classified as Dispatcher, we can now allow them to load into the Activity
            else if (session.getOAuth2User().isDispatcher()) {
                AnalyticsTracker.trackEvent("info_event :: Dispatcher-only role logged in!");
                // Sent before navigation, and its result is not awaited.
                notifyDispatcherLogin();
                mView.hideLoading();
                mView.navigateToContent();
            }
            else {
                // No recognized role, so login ends with the generic failure message.
                mView.hideLoading();
                mView.showErrorRes(R.string.msg_failed_login_response);
            }
            return Boolean.TRUE;
        });
    }

    /**
     * Sends an empty request for the logged-in dispatcher; the result is ignored.
     */
    private void notifyDispatcherLogin() {
        // Exceptions from building or enqueueing the request are printed, so the dispatcher login
        // still navigates.
        try {
            DriverRemoteApi api = RestServiceFactory.create2(DriverRemoteApi.class);
            CaseFinishRequest request = new CaseFinishRequest(null, null);
            api.finishCase(AppPreferences.getLoginDisplayName(mView.getContext()), request).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
