/*
 * Screen where a user picks a refusal reason for a case, may add a comment, and submits it.
 * initialize reads a RejectCaseArgs extra for the case id and reasons, fills the spinner, and
 * builds a RejectCaseDefaultPresenter over RejectCaseService. The buttons call the presenter,
 * which calls back through the RejectCaseView methods to show loading or errors, or to finish. A
 * successful refusal finishes with RESULT_OK; cancel finishes without setting a result.
 */
package com.peldetra.hexalitepa.ui.rejectCase;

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
import com.peldetra.hexalitepa.databinding.RejectCaseBinding2;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.ProgressDialogUtility;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class RejectCaseActivity extends BaseActivity implements RejectCaseView {
	/**
	 * Intent extra key; it carries a whole RejectCaseArgs, not only the reason list.
	 */
	public static final String EXTRA_REASON_LIST = "com.peldetra.hexalitepa.ui.rejectCase.RejectCaseActivity.EXTRA_REASON_LIST";
	RejectCaseBinding2 binding;
	ProgressDialog progressDialog;
	RejectCasePresenter presenter;
	/**
	 * Stays 0 if the extra is absent or null, and is then sent as the path id on refusal.
	 */
	long caseId;

	@Override
	public void closeView() {
		finish();
	}

	@Override
	public void showLoading() {
		if(progressDialog!=null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	@Override
	public void showError(String error) {
		MessageDialog.showMessage(this, MessageDialog.MessageType.ERROR, error);
	}

	@Override
	public void showErrorResource(int resourceId) {
		showError(getString(resourceId));
	}

	@Override
	public void closeWithSuccess() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void showSnackbarResource(int resourceId) {
		showSnackbar(getString(resourceId));
	}

	public void showSnackbar(String message) {
		Snackbar.make(binding.rootView, message, Snackbar.LENGTH_LONG).show();
	}

	@Override
	public void setTitle(int resId){
		// Passes the resolved string on to setTitle(CharSequence) so the custom toolbar title is
		// also updated.
		super.setTitle(resId);
		setTitle(getString(resId));
	}

	@Override
	public void setTitle(CharSequence title){
		super.setTitle(title);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

		// The title is set by hand on the toolbar's own text view because initialize turns off the
		// action bar's title display.
		if(toolbar != null){
			TextView titleTextView = (TextView)toolbar.findViewById(R.id.toolbar_title);
			titleTextView.setText(title);
		}
	}

	@Override
	public void hideLoading() {
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = (RejectCaseBinding2)DataBindingUtil.inflate(getLayoutInflater(),R.layout.activity_reject_case,null,false);
		setContentView(binding.getRoot());
		initialize();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initialize() {
		presenter = new RejectCaseDefaultPresenter(this,RestServiceFactory.create2(RejectCaseService.class));
		setTitle(R.string.refusal_title);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if(getSupportActionBar()!=null){
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// The dialog must exist before any request starts, since showLoading and hideLoading do
		// nothing while it is null.
		ensureProgressDialog();
		setupListeners();

		// Without the extra, the spinner gets no adapter and has no selection, so Refuse goes down
		// the unvalidated branch with id -1 and case id 0.
		if (getIntent().hasExtra(EXTRA_REASON_LIST)) {
			RejectCaseArgs arg = (RejectCaseArgs) getIntent().getSerializableExtra(EXTRA_REASON_LIST);
			if (arg != null) {
				caseId = arg.getCaseId();
				setReasons(arg.getReasons());
			}
		}

	}
	private void setupListeners(){
		binding.btnCancel.setOnClickListener((view) -> {onCancelClicked(view);});
		binding.btnDecline.setOnClickListener((view) -> {onRefuseClicked(view);});
		binding.spnReasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Each new selection clears the comment, then shows the field only for reasons
				// that require one. A hidden field therefore holds empty text when the request is
				// built.
				RefuseReason selectedReason = (RefuseReason) parent.getSelectedItem();
				binding.txtComment.setText(null);
				if (selectedReason.isRequiredReason()) {
					binding.txtComment.setVisibility(View.VISIBLE);
				} else {
					binding.txtComment.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void ensureProgressDialog() {
		if(progressDialog==null){
			progressDialog = ProgressDialogUtility.createProgressDialogById(this, R.string.please_wait);
		}
	}

	private void onCancelClicked(View view) {
		presenter.cancel();
		AnalyticsTracker.trackEvent("button_clicked :: Case Refusal screen, Cancel button clicked!");
	}

	private void onRefuseClicked(View view) {
		AnalyticsTracker.trackEvent("button_clicked :: Case Refusal screen, Refuse button clicked!");
		// The stored login display name is used as the Authorization token.
		String token = AppPreferences.getLoginDisplayName(getContext());
		RefusalRequest request = null;

		// With a reason selected, the request is validated first. Validation shows a snackbar and
		// stops the submit when a required comment is empty.
		if (binding.spnReasons.getSelectedItem() instanceof RefuseReason) {
			RefuseReason reason = (RefuseReason) binding.spnReasons.getSelectedItem();
			request = new RefusalRequest(reason.getId(), binding.txtComment.getText().toString());
			if (presenter.validateRefusal(reason, request)) {
				presenter.submitRefusal(token, caseId, request);
			}
		}else{
			// With nothing selected, the request is sent without validation, using id -1 and no
			// comment.
			request = new RefusalRequest(-1, null);
			presenter.submitRefusal(token, caseId, request);
		}


	}

	public void setReasons(List<RefuseReason> reasons){
		// A new adapter replaces any earlier one; a null list gives an empty spinner.
		ReasonAdapter adapter = new ReasonAdapter(this, reasons);
		binding.spnReasons.setAdapter(adapter);
	}
}
