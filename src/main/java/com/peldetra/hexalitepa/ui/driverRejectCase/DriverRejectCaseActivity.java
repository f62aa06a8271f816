/*
 * Lets a driver decline a case. A spinner lists refusal reasons, a comment box appears only for
 * reasons that require text, and Decline sends the choice to the server through
 * RejectCasePresenter. The case id and the reasons arrive in a serialized RejectCaseArgs extra,
 * and the case number is shown in a custom toolbar title. The presenter drives the screen back
 * through the RejectCaseView methods here: the loading dialog, a snackbar for validation, error
 * dialogs, and closing with RESULT_OK after a successful reject or a plain finish on cancel.
 */
package com.peldetra.hexalitepa.ui.driverRejectCase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.baseui.BaseActivity;
import com.peldetra.hexalitepa.databinding.RejectCaseBinding;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.notification.JPushBoardcastReciever;
import com.peldetra.hexalitepa.ui.caseDetail.update.CaseUpdateRequest;
import com.peldetra.hexalitepa.ui.rejectCase.ReasonAdapter;
import com.peldetra.hexalitepa.ui.rejectCase.RefusalRequest;
import com.peldetra.hexalitepa.ui.rejectCase.RefuseReason;
import com.peldetra.hexalitepa.ui.rejectCase.RejectCaseArgs;
import com.peldetra.hexalitepa.ui.rejectCase.RejectCaseView;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.ProgressDialogUtility;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class DriverRejectCaseActivity extends BaseActivity
        implements RejectCaseView {
    /**
     * Extra keys for the serialized RejectCaseArgs and for the case number appended to the title.
     */
    public static final String EXTRA_REASON_LIST = "com.peldetra.hexalitepa.ui.rejectCase.RejectCaseActivity.EXTRA_REASON_LIST";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_EXT_CASE_NUMBER2 = "KEY_EXT_CASE_NUMBER2";

    RejectCaseBinding binding;
    RejectCasePresenter presenter;
    ProgressDialog loadingDialog;
    /**
     * Taken from RejectCaseArgs and sent with the reject request; it stays 0 when the extra is
     * missing.
     */
    long caseId;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //apply transition
        applyBackTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.inflate(getLayoutInflater(),
                R.layout.activity_driver_reject_case, null, false);
        setContentView(binding.getRoot());

        initPresenter();

        String caseNo = getIntent().getStringExtra(KEY_EXT_CASE_NUMBER2);
        // Goes through the setTitle(CharSequence) override below, which writes into the toolbar's
        // own title view.
        setTitle(getString(R.string.title_activity_case_detail) + " " + caseNo);

        JPushBoardcastReciever.stopNotificationSound();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Besides creating the presenter, this sets up the toolbar, the loading dialog and the
     * listeners. The listeners are bound before the reasons are put on the spinner, so the
     * selection listener is in place for the first selection.
     */
    private void initPresenter() {
        RejectCaseApi api =
                RestServiceFactory.create2(RejectCaseApi.class);
        presenter = new RejectCasePresenterImpl(this, api);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            // The built-in title is hidden because the title is shown in the toolbar_title view
            // instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        initLoadingDialog();
        bindListeners();

        if (getIntent().hasExtra(EXTRA_REASON_LIST)) {
            RejectCaseArgs rejectCaseArgs = (RejectCaseArgs) getIntent().getSerializableExtra(EXTRA_REASON_LIST);
            if (rejectCaseArgs != null) {
                caseId = rejectCaseArgs.getCaseId();
                showReasons(rejectCaseArgs.getReasons());
            }
        }
    }

    private void bindListeners() {
        binding.btnCancel.setOnClickListener(
                view -> onCancelClicked(view)
        );

        binding.btnDecline.setOnClickListener(
                view -> onDeclineClicked(view)
        );

        binding.spnReasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                RefuseReason selectedReason = (RefuseReason) adapterView.getSelectedItem();
                // Each selection clears the comment, so text typed for one reason is never sent
                // with another.
                binding.txtComment.setText(null);

                // Only reasons flagged as requiring text show the comment field.
                if (selectedReason.isRequiredReason()) {
                    binding.txtComment.setVisibility(View.VISIBLE);
                } else {
                    binding.txtComment.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogUtility.createProgressDialogById(this, R.string.dialog_msg_loading);
        }
    }

    private void onCancelClicked(View view) {
        presenter.onCancel();
    }

    private void onDeclineClicked(View view) {
        // This display name is what RejectCaseApi sends as the Authorization header.
        String loginName = AppPreferences.getLoginDisplayName(getContext());

        if (binding.spnReasons.getSelectedItem() instanceof RefuseReason) {
            RefuseReason selectedReason = (RefuseReason) binding.spnReasons.getSelectedItem();
            RefusalRequest refusalRequest = new RefusalRequest(
                    selectedReason.getId(),
                    binding.txtComment.getText().toString());
            // A failed check shows a snackbar and sends nothing.
            if (presenter.validateReason(selectedReason, refusalRequest)) {
                CaseUpdateRequest caseUpdateRequest = new CaseUpdateRequest();
                // Ids are sent as strings: case 42 with reason 7 gives "42" and "7".
                caseUpdateRequest.setCaseId(caseId + "");
                caseUpdateRequest.setReasonId(refusalRequest.getRefusalReasonId() + "");

                // The comment becomes the reject type only when it is non-empty. For reasons with
                // a hidden comment the text was cleared on selection, so no reject type is set.
                if (refusalRequest.getOtherRefusalReason() != null
                        && refusalRequest.getOtherRefusalReason().length() > 0) {
                    caseUpdateRequest.setRejectType(refusalRequest.getOtherRefusalReason());
                }

                presenter.submitReject(loginName, caseUpdateRequest);
            }
        } else {
            // With no reason selected, for example when the reason list is empty, the request is
            // sent without validation using reason id -1, which goes out as "-1". Its null comment
            // means no reject type is set.
            RefusalRequest refusalRequest = new RefusalRequest(
                    -1,
                    null);
            CaseUpdateRequest caseUpdateRequest = new CaseUpdateRequest();
            caseUpdateRequest.setCaseId(caseId + "");
            caseUpdateRequest.setReasonId(refusalRequest.getRefusalReasonId() + "");

            if (refusalRequest.getOtherRefusalReason() != null
                    && refusalRequest.getOtherRefusalReason().length() > 0) {
                caseUpdateRequest.setRejectType(refusalRequest.getOtherRefusalReason());
            }

            presenter.submitReject(loginName, caseUpdateRequest);
        }
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void closeWithSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void showReasons(List<RefuseReason> reasons) {
        ReasonAdapter reasonAdapter = new ReasonAdapter(this, reasons);
        binding.spnReasons.setAdapter(reasonAdapter);
    }

    @Override
    public void showError(String message) {
        MessageDialog.showMessage(
                this,
                MessageDialog.MessageType.ERROR,
                message
        );
    }

    @Override
    public void showErrorResource(int messageRes) {
        showError(getString(messageRes));
    }

    @Override
    public void showLoading() {
        // The isShowing checks turn repeated show or hide calls into no-ops.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Both return this activity for the presenter, which needs a Context for string lookups and
     * for its network callback.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setTitle(int titleId) {
        // The string is resolved and passed to the CharSequence overload, so the toolbar title
        // view is updated as well.
        super.setTitle(titleId);
        setTitle(getString(titleId));
    }

    @Override
    public void showSnackbarResource(int messageResId) {
        showSnackbar(getString(messageResId));
    }

    public void showSnackbar(String msg) {
        final Snackbar snackbar = Snackbar.make(binding.getRoot(),
                msg,
                Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        // Mirrors the title into the toolbar's toolbar_title view, since the action bar's own
        // title display is turned off.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(title);
        }
    }
}
