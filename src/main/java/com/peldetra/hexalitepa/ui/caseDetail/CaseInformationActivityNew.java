package com.peldetra.hexalitepa.ui.caseDetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.baseui.BaseActivity;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.CaseInformationFragment;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;

/**
 * Hosts the case information fragment. It closes itself when a reject or photo-upload screen that
 * it started returns.
 */
public class CaseInformationActivityNew extends BaseActivity {
    private static final String TAG = "CaseInformationActivity";
    public static final int REQUEST_REJECT_CODE = 10001;
    public static final int REQUEST_PHOTO_UPLOAD = 10002;

    private CaseInformation mCaseViewModel;
    public static final String KEY_VIEW_MODEL = "KEY_VIEW_MODEL";
    public static final String KEY_CASE_STATUS = "caseStatus";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Either request code finishes this screen whatever the result code is, so coming back
        // from reject or photo upload also leaves this screen.
        if (REQUEST_REJECT_CODE == requestCode || REQUEST_PHOTO_UPLOAD == requestCode) {
            finish();
        }
    }

    /**
     * Update-status button of the case detail binding (activity_case_info): runs the hosted case
     * fragment's status update.
     */
    public void pressUpdateCaseButton(View view) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
        if (fragment instanceof CaseInformationFragment) {
            ((CaseInformationFragment) fragment).onAcceptAndGoClicked();
        }
    }

    /**
     * Decline button of the case detail binding (activity_case_info): starts the hosted case
     * fragment's decline.
     */
    public void pressDeclineButton(View view) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
        if (fragment instanceof CaseInformationFragment) {
            ((CaseInformationFragment) fragment).onRefuseClicked();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        applyBackTransition();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_content_layout_case_detail);

        // -1 marks a missing status, since getIntExtra returns the default when the extra is
        // absent.
        int caseStatus = getIntent().getIntExtra(KEY_CASE_STATUS, -1);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The fragment is added only on a fresh start when both a status and a view model arrive.
        // Otherwise the commit below runs an empty transaction and the container keeps any
        // restored fragment or stays blank.
        if (savedInstanceState == null && caseStatus != -1 && getIntent().hasExtra(KEY_VIEW_MODEL)) {
            mCaseViewModel = (CaseInformation) getIntent().getSerializableExtra(KEY_VIEW_MODEL);
            fragment  = new CaseInformationFragment();
            Bundle bundle = new Bundle();
            // These argument keys differ from this activity's own intent keys and must match what
            // CaseInformationFragment reads.
            bundle.putSerializable("KEY_CASE_INFORMATION", mCaseViewModel);
            bundle.putInt("KEY_CASE_STATUS", caseStatus);
            fragment.setArguments(bundle);
            transaction.add(R.id.flFragmentContainer, fragment);

        }

        transaction.commit();

    }

}
