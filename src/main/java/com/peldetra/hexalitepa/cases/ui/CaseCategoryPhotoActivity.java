/*
 * Hosts a case-detail fragment for one incident case in the R.id.dynamic container. The fragment
 * is built from the intent's case object, category config file name and list type. Back handling
 * depends on the photo type, which is also read from the intent.
 */
package com.peldetra.hexalitepa.cases.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.baseui.BaseActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;

public class CaseCategoryPhotoActivity extends BaseActivity {
    private static final String TAG = CaseCategoryPhotoActivity.class.getSimpleName();

    private CaseStatus photoType;
    private IncidentCaseVO incidentCaseVO;

    private String configFile;
    private int caseListType;

    public static final String EXTRA_PHOTO_TYPE = "photoType";

    @Override
    public void onBackPressed() {
        // Back never calls super. The activity is finished only when the photo type is not the
        // canceled status, and applyBackTransition runs in both cases.
        if(!CaseStatus.CanceledStatus.equals(photoType))
            finish();
        applyBackTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_category_photo);

        // A missing extra gives -1, which is passed to CaseStatus.fromType unchanged.
        photoType = CaseStatus.fromType(getIntent().getIntExtra(EXTRA_PHOTO_TYPE, -1));
        incidentCaseVO = getIntent().getParcelableExtra("incidentCaseVO");
        configFile = getIntent().getStringExtra("categoryConfigFile");
        // Defaults to -1 when the extra is absent and is handed on to the fragment as is.
        caseListType = getIntent().getIntExtra("caseListType", -1);

        showCategoryPhotoFragment(incidentCaseVO, configFile, caseListType);
    }

    private void showCategoryPhotoFragment(IncidentCaseVO incidentCaseVO, String configFile, int caseListType) {
        CaseDetailFragment caseDetailFragment = CaseDetailFragment.newInstance(incidentCaseVO, configFile, caseListType);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, such as one restored when the
        // activity is recreated, so the container holds only the new detail fragment.
        fragmentTransaction.replace(R.id.dynamic, caseDetailFragment);
        fragmentTransaction.commit();
    }

}
