/*
 * Login screen that inflates its binding, builds the presenter and its services, and implements
 * LoginView for them. Pressing the login button runs validateInput and runs performLogin only if
 * the check passes. The presenter and CaseRetrieveService then call back into this activity to
 * show progress, errors, alerts or the beta dialog, or to open the privacy policy, change
 * password, content or profile step screen. A flag read from the launch intent records whether the
 * screen was opened from a push, and it is passed on to the next screen.
 */
package com.peldetra.hexalitepa.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverService;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.api.DriverStatusApi;
import com.peldetra.hexalitepa.api.TruckUnassignApi;
import com.peldetra.hexalitepa.baseui.BaseActivity;
import com.peldetra.hexalitepa.baseui.PrivacyPolicyActivity;
import com.peldetra.hexalitepa.baseui.ProfileStepActivity;
import com.peldetra.hexalitepa.databinding.LoginBinding;
import com.peldetra.hexalitepa.network.Environment;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.ui.changepassword.ChangePasswordActivity;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.ProgressDialogUtility;
import com.peldetra.hexalitepa.util.SnackbarHelper;
import com.peldetra.hexalitepa.vo.LoginSession;

import app.livedata.util.BetaUpdateDialog;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A login screen that offers login via username and password.
 */
public class LoginActivity extends BaseActivity implements LoginView {

    private static final String TAG = "LoginActivity";

    /**
     * Request code matched in onActivityResult to detect a return from the change password screen.
     */
    private static final int REQ_CHANGE_PASSWORD = 10001;

    private ProgressDialog mProgressDialog;
    private LoginAction mAction;
    /**
     * Read from the launch intent extra and forwarded to ContentActivity or the profile step.
     */
    private boolean isOpenedFormPush = false;
    private LoginViewModel vm;
    private LoginBinding binding;


    private View.OnClickListener onClickLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAction.validateInput()) {
                mAction.performLogin();
            }
        }
    };

    private void showVersionInfo() {
        Environment env = AppPreferences.getEnvironment(this);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            String versionInfo = getString(R.string.msg_copyright);
            if (env != null) {
                if (Environment.EnvironmentConfig.PROD.toString().equalsIgnoreCase(env.toString())) {
                    versionInfo = versionInfo + String.format("\n%s", version);
                } else {
                    versionInfo = versionInfo + String.format("\n%s build %s", version, env.toString());
                }
            }

            binding.lblCopyright.setText(versionInfo);
        } catch (Exception e) {
            // A failed package lookup is printed and tracked, and the label keeps its layout text.
            e.printStackTrace();
            AnalyticsTracker.trackError(e);
        }
    }

    private void initPresenters() {
        isOpenedFormPush = getIntent().getBooleanExtra("openFromPushNotificationCenter", false);
        vm = new LoginViewModel();
        binding.setViewModel(vm);

        TruckUnassignApi truckService = RestServiceFactory.create2(TruckUnassignApi.class);
        CaseListService service = RestServiceFactory.create2(CaseListService.class);
        CaseRetrieveService caseRetrieveService = new CaseRetrieveService(this, truckService, service);
        // The presenter receives the same view model instance that was set on the binding, and it
        // reads the credentials from it.
        mAction = new LoginPresenter(this, RestServiceFactory.create2(DriverService.class), caseRetrieveService, vm);
        initProgressDialog();
        bindListeners();
        showVersionInfo();
    }

    private void bindListeners() {
        binding.btnLogin.setOnClickListener(onClickLogin);
    }

    private void initProgressDialog() {
        if (mProgressDialog == null) {
            // The dialog is created once; setProgressMessage ignores calls made before it exists.
            mProgressDialog = ProgressDialogUtility.createProgressDialogById(this, R.string.msg_login_in_progress);
        }
    }

    public void setProgressMessage(String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(msg);
        }
    }

    @Override
    public void openPrivacyPolicy(Bundle bundle, LoginSession session) {
        startActivity(new Intent(this, PrivacyPolicyActivity.class).putExtras(bundle).putExtra("TEST_BUNDLE", session));
        applyForwardTransition();
    }

    @Override
    public void navigateToContent() {
        Intent intent = new Intent(this, ContentActivity.class);
        // finish removes the login screen, so pressing back from the content screen does not
        // return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("openFromPushNotificationCenter", isOpenedFormPush);
        startActivity(intent);
        applyForwardTransition();
        finish();
    }

    @Override
    public void showError(String msg) {
        MessageDialog.showMessage(this, MessageDialog.MessageType.ERROR, msg);
    }

    @Override
    public void showErrorRes(int msgRes) {
        showError(getString(msgRes));
    }

    @Override
    public void hideLoading() {
        // The isShowing checks here and in showLoading make repeated hide or show calls do
        // nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful password change, the typed credentials are cleared and notifyChange
        // refreshes the bound fields, because the setters do not notify on their own.
        if (REQ_CHANGE_PASSWORD == requestCode && resultCode == RESULT_OK) {
            vm.setUsername(null);
            vm.setPassword(null);
            vm.notifyChange();
            binding.content.requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before initPresenters, which sets its view model and listener.
        binding = (LoginBinding) DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_login_original, null, false);
        setContentView(binding.getRoot());
        initPresenters();
    }

    @Override
    public void setProgressMessageRes(int progressMessageRes) {
        setProgressMessage(getString(progressMessageRes));
    }

    @Override
    public void showLoading() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void showAlertRes(int alertMsgRes) {
        showAlert(getString(alertMsgRes));
    }

    @Override
    public void openChangePassword() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        intent.putExtra("USERNAME", vm.getUsername());
        // The current username goes in the USERNAME extra, and the result returns through
        // REQ_CHANGE_PASSWORD.
        startActivityForResult(intent, REQ_CHANGE_PASSWORD);
    }

    @Override
    public void showBetaDialog(String changeLog, String urlDownload) {
        BetaUpdateDialog.newInstance(getString(R.string.title_new_beta_version), changeLog, urlDownload, true).show(getSupportFragmentManager(), "new_beta_dialog");
    }

    public void showAlert(String alertMsg) {
        SnackbarHelper.showSnackbar(this, alertMsg, SnackbarHelper.SnackbarType.ALERT);
    }

    @Override
    public void onLoginSuccess() {
        // The status update to AVAILABLE is sent asynchronously. Any response, successful or not,
        // removes the on-break flag, while a failure is only tracked.
        RestServiceFactory.create2(DriverStatusApi.class).updateDriverStatus(AppPreferences.getLoginDisplayName(this), String.valueOf(DriverStatus.AVAILABLE)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(TAG, "onResponse: " + response);
                // Remove the driver break indicator from the preference.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().remove("isDriverOnBreak").apply();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AnalyticsTracker.trackError(t);
            }
        });
        // The profile step starts right away with the typed credentials, without waiting for the
        // status update, and this screen finishes.
        ProfileStepActivity.startProfileStep(this, vm.getUsername(), vm.getPassword(), isOpenedFormPush);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
