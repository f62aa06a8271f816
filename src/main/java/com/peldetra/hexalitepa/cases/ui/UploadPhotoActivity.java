/*
 * Hosts a MediaUploadFragment for the incident case passed in the intent, placed in the
 * R.id.dynamic container.
 */
package com.peldetra.hexalitepa.cases.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.baseui.BaseActivity;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;

public class UploadPhotoActivity extends BaseActivity {

    private IncidentCaseVO incidentCaseVO;

    @Override
    public void onBackPressed() {
        // Back runs the default handling first and then applies the back transition.
        super.onBackPressed();
        applyBackTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo);

        incidentCaseVO = getIntent().getParcelableExtra("incidentCaseVO");

        showUploadPhotoFragment(incidentCaseVO);
    }

    private void showUploadPhotoFragment(IncidentCaseVO incidentCaseVO) {
        MediaUploadFragment uploadFragment = MediaUploadFragment.newInstance(incidentCaseVO);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, for example one restored on
        // recreation, so only one upload fragment is shown.
        fragmentTransaction.replace(R.id.dynamic, uploadFragment);
        fragmentTransaction.commit();
    }
}
