/*
 * Validates the change-password form and runs the change as two chained network calls. submit
 * first requests a token with the username and current password. On success, onCredentialsSaved
 * stores that session and sends the change request; if that also succeeds, onPasswordChangeSuccess
 * hides the loading dialog and the view finishes. The view model is shared with the activity and
 * read at call time, and every failure path hides the loading dialog.
 */
package com.peldetra.hexalitepa.ui.changepassword;

import android.util.Log;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverService;
import com.peldetra.hexalitepa.api.ErrorResponse;
import com.peldetra.hexalitepa.api.GrantType;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.RequiredStringField;
import com.peldetra.hexalitepa.util.SnackbarHelper;
import com.peldetra.hexalitepa.vo.LoginSession;
import com.peldetra.hexalitepa.vo.PasswordResetRequest;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

class ChangePasswordPresenter implements ChangePasswordActions {

    private static final String TAG = "ChangePasswordPresenter";
    private ChangePasswordView mView;
    private ChangePasswordViewModel vm;

    private DriverService mAuthenticationService;
    public static final String TAG_PARAM_GRANT_TYPE = "grant_type";
    public static final String TAG_PARAM_PASSWORD = "password";
    public static final String TAG_PARAM_USER_NAME = "username";

    ChangePasswordPresenter(ChangePasswordView view, ChangePasswordViewModel vm, DriverService service) {
        this.mView = view;
        this.vm = vm;
        this.mAuthenticationService = service;
    }

    /**
     * Shows errorResId as an alert snackbar on the UI thread when the two values differ. password
     * must not be null, since equals is called on it; a null confirmPassword simply counts as a
     * mismatch.
     */
    private boolean validateMatch(String password, String confirmPassword, int errorResId) {
        if (!password.equals(confirmPassword)) {
            this.mView.getActivity().runOnUiThread(() -> showAlert(errorResId));
            return false;
        }
        return true;
    }

    private PasswordResetRequest buildRequest() {
        // Reads the username and both passwords from the view model at submit time; the confirm
        // field is not sent.
        return new PasswordResetRequest(this.vm.getUsername(), this.vm.getOldPassword(), this.vm.getNewPassword());
    }

    /**
     * Form fields for the token request: the credentials grant type with the username and the
     * current (old) password.
     */
    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put(TAG_PARAM_GRANT_TYPE, GrantType.GRANT_BY_CREDENTIALS.toString());
        params.put(TAG_PARAM_USER_NAME, vm.getUsername());
        params.put(TAG_PARAM_PASSWORD, vm.getOldPassword());
        return params;
    }

    private void showAlert(int errorMsgRes) {
        SnackbarHelper.showSnackbarRes(this.mView.getActivity(), errorMsgRes, SnackbarHelper.SnackbarType.ALERT);
    }

    @Override
    public boolean validateInputs() {

        // The checks run in order (username, current password, new password, then the match) and
        // stop at the first failure, so only that check is acted on.
        RequiredStringField usernameField = new RequiredStringField(this.vm.getUsername(), R.string.username_required_error);
        if (!RequiredStringField.validateStrings(this.mView.getActivity(), usernameField)) {
            return false;
        }

        RequiredStringField oldPassField = new RequiredStringField(this.vm.getOldPassword(), R.string.current_password_required_error);
        if (!RequiredStringField.validateStrings(this.mView.getActivity(), oldPassField)) {
            return false;
        }

        RequiredStringField newPassField = new RequiredStringField(this.vm.getNewPassword(), R.string.new_password_required_error);
        if (!RequiredStringField.validateStrings(this.mView.getActivity(), newPassField)) {
            return false;
        }

        if (!this.validateMatch(this.vm.getNewPassword(), this.vm.getConfirmNewPassword(), R.string.change_password_mismatch)) {
            return false;
        }

        return true;
    }

    @Override
    public void submit() {
        // The dialog opened here is closed by whichever callback ends the chain, either in this
        // listener or in the one built by onCredentialsSaved.
        this.mView.showLoading();
        final CallbackWrapper<LoginSession> callback = new CallbackWrapper<>(mView.getContext());
        callback.setCallback(new CallbackWrapper.ResponseListener<LoginSession>() {
            @Override
            public void onUnauthorized() {
                // Unauthorized and server-error replies only close the dialog here; this listener
                // shows no message for them.
                mView.hideLoading();
            }

            @Override
            public void onServerError() {
                mView.hideLoading();
            }

            // Transport failures, such as no connection, show the connection failure message.
            @Override
            public void onFailure(Call<LoginSession> call, Throwable t) {
                mView.hideLoading();
                mView.showErrorRes(R.string.connection_failure);
            }

            @Override
            public void onResponse(Call<LoginSession> call, Response<LoginSession> response) {

                // A non-2xx token reply goes to onRequestFailed, which shows the generic
                // connection failure without reading the error body.
                if (response.isSuccessful()) {
                    onCredentialsSaved(response);
                } else {
                    onRequestFailed(response);
                }
            }

        });

        // Log in with the current credentials first; the password change is sent once a session exists.
        Call<LoginSession> call = this.mAuthenticationService.requestToken(buildParams());
        call.enqueue(callback);

    }

    /**
     * Handles a non-2xx reply to the change request by showing the server's ErrorResponse message,
     * or the generic connection failure if the body can't be parsed.
     */
    public void onChangePasswordFailed(Response<LoginSession> response) {
        mView.hideLoading();
        ResponseBody rb = response.errorBody();
        ErrorResponse errorResponse;
        try {
            errorResponse = RestServiceFactory.parseBodyOrThrow(ErrorResponse.class, rb);
            mView.showError(errorResponse.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "onChangePasswordFailed", e);
            mView.showErrorRes(R.string.connection_failure);
        }
    }

    /**
     * The response body is not used; success only hides the loading dialog and tells the view.
     */
    public void onPasswordChangeSuccess(Response<LoginSession> response) {
        mView.hideLoading();
        onSuccess();
    }

    public void onSuccess() {
        this.mView.onChangeSuccess();
    }

    public void onRequestFailed(Response<LoginSession> response) {
        mView.hideLoading();
        mView.showErrorRes(R.string.connection_failure);
    }

    public void onCredentialsSaved(Response<LoginSession> response) {
        // The new session is stored before the change request is sent, so it stays stored whatever
        // that request returns.
        AppPreferences.saveLoginInfo(mView.getContext(), response.body());
        // The change request is addressed by the stored display name, not by the username typed
        // into the form.
        String username = AppPreferences.getLoginDisplayName(mView.getContext());
        final CallbackWrapper<LoginSession> callback = new CallbackWrapper<>(mView.getContext());
        callback.setCallback(new CallbackWrapper.ResponseListener<LoginSession>() {
            @Override
            public void onUnauthorized() {
                mView.hideLoading();
            }

            @Override
            public void onServerError() {
                mView.hideLoading();
            }

            @Override
            public void onFailure(Call<LoginSession> call, Throwable t) {
                mView.hideLoading();
                mView.showErrorRes(R.string.connection_failure);
            }

            @Override
            public void onResponse(Call<LoginSession> call, Response<LoginSession> response) {
                if (response.isSuccessful()) {
                    onPasswordChangeSuccess(response);
                } else {
                    onChangePasswordFailed(response);
                }
            }

        });

        Call<LoginSession> call = this.mAuthenticationService.changePassword(username, buildRequest());
        call.enqueue(callback);
    }
}
