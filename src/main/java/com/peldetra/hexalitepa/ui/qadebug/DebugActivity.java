/*
 * A QA screen that sends a typed case id to DebugPresenter to complete that case, with a progress
 * dialog shown until the presenter calls hideProgress. onCreate builds the presenter and wires the
 * submit button. onDestroy clears the presenter's view reference so that late network callbacks do
 * nothing to a destroyed screen.
 */
package com.peldetra.hexalitepa.ui.qadebug;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.peldetra.hexalitepa.R;

public class DebugActivity extends AppCompatActivity implements DebugView {
    private EditText getCaseId;
    private Button submitCompleteCase;

    private ProgressDialog progressDialog;

    private DebugActions actions;


    private void onSubmitClicked(View view) {
        showProgress();
        actions.completeCase(getCaseId.getText().toString());
    }


    @Override
    public void hideProgress() {
        progressDialog.dismiss();
    }

    /**
     * Each call creates a new dialog and overwrites the field, so hideProgress dismisses only the
     * most recently shown one.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_act);
        setTitle("QA / Dev Debug stuff");
        actions = new DebugPresenter(this);

        getCaseId = (EditText) findViewById(R.id.case_id);
        submitCompleteCase = (Button) findViewById(R.id.submit_complete_case);
        submitCompleteCase.setOnClickListener((view) -> {
            onSubmitClicked(view);
        });
    }

    @Override
    protected void onDestroy() {
        // After clear, a request still in flight no longer calls hideProgress on this activity.
        actions.clear();
        super.onDestroy();
    }
}
