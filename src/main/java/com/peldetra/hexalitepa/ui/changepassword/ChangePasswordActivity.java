/*
 * Shows the change-password form, bound to a ChangePasswordViewModel that the presenter also
 * reads, and hands validation and the network calls to ChangePasswordPresenter. The presenter
 * calls back through the ChangePasswordView methods to toggle a progress dialog and show errors.
 * On success it returns RESULT_OK and closes the screen.
 */
package com.peldetra.hexalitepa.ui.changepassword;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverService;
import com.peldetra.hexalitepa.baseui.BaseActivity;
import com.peldetra.hexalitepa.databinding.ChangePasswordBinding;
import com.peldetra.hexalitepa.network.Environment;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.ProgressDialogUtility;

public class ChangePasswordActivity extends BaseActivity implements ChangePasswordView {
    /**
     * Intent extra key. When it is present, its value fills the username and the username field is
     * disabled so it can't be edited.
     */
    public static final String NAME = "USERNAME";

    private ChangePasswordBinding binding;
    private ChangePasswordActions mAction;
    private ProgressDialog mProgressDialog;

    private ChangePasswordViewModel vm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_change_password, null, false);
        setContentView(binding.getRoot());
        initComponents();
    }

    private void initComponents() {
        // The same view model instance goes to the binding and to the presenter, so whatever the
        // form binds into it is what the presenter validates and sends.
        vm = new ChangePasswordViewModel();
        binding.setViewModel(vm);

        mAction = new ChangePasswordPresenter(this, vm, RestServiceFactory.create2(DriverService.class));

        initProgressDialog();
        bindClickListeners();

        showVersionInfo();
        if (getIntent().hasExtra(NAME)) {
            String n = getIntent().getStringExtra(NAME);
            this.vm.setUsername(n);
            this.binding.inputUsername.setEnabled(false);
        }
    }

    private void bindClickListeners() {

        binding.btnSaveChange.setOnClickListener(saveClickListener);
    }

    private void initProgressDialog() {

        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialogUtility.createProgressDialogById(this, R.string.please_wait);
        }
    }

    private void showVersionInfo() {
        Environment env = AppPreferences.getEnvironment(this);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            String versionText = getString(R.string.version_string);
            if (env != null) {
                // The version and build environment are appended only when an environment is
                // stored; otherwise the label shows just the version_string prefix. A failed
                // package lookup is logged and leaves the label unchanged.
                versionText += String.format("%s build %s", version, env.toString());
            }
            binding.lblCopyright.setText(versionText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showError(String message) {
        MessageDialog.showMessage(this, MessageDialog.MessageType.ERROR, message);
    }

    @Override
    public void showErrorRes(int resId) {
        showError(getString(resId));
    }

    @Override
    public void showLoading() {
        // The isShowing checks here and in hideLoading make repeated show or hide calls harmless.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * This field is initialized when the instance is constructed, before onCreate, so it is
     * already set when bindClickListeners attaches it.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAction.validateInputs()) {
                mAction.submit();
            }
        }
    };

    @Override
    public void onChangeSuccess() {
        // Reports RESULT_OK to the launching activity before closing.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
