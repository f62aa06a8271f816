/*
 * Shows one case's details in a data-bound layout. newInstance stores the view model as a
 * Serializable and the incident case as a Parcelable in the fragment arguments, and onCreate reads
 * each back only when its key is present. onCreateView inflates the binding that onActivityCreated
 * needs, so the order is fixed: arguments first, then view, then the fill-in. onActivityCreated
 * shows the status-specific summary or reject-reason row, hands the view model to the layout and
 * picks which case type text to display.
 */
package com.peldetra.hexalitepa.ui.caseDetail.detail;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.databinding.CaseInfoBinding;
import com.peldetra.hexalitepa.ui.caseDetail.detail.viewmodel.CaseDetailViewModel;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;

public class CaseInformationFragment extends Fragment {

    /**
     * Argument keys used by both newInstance and onCreate, so renaming one changes the lookup on
     * both sides.
     */
    public static final String KEY_CASE_INFORMATION = "KEY_CASE_INFORMATION";
    public static final String KEY_INCIDENT_CASE = "KEY_INCIDENT_CASE";

    private CaseDetailViewModel caseViewModel;
    private IncidentCaseVO mIncidentCaseVO;
    private CaseInfoBinding mFragmentCaseInfoBinding;

    public CaseInformationFragment() {
    }

    public static CaseInformationFragment newInstance(CaseDetailViewModel caseDetailViewModel, IncidentCaseVO incidentCaseVO) {
        CaseInformationFragment caseInformationFragment = new CaseInformationFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_CASE_INFORMATION, caseDetailViewModel);
        arguments.putParcelable(KEY_INCIDENT_CASE, incidentCaseVO);
        caseInformationFragment.setArguments(arguments);
        return caseInformationFragment;
    }

    /**
     * Only two statuses change the view: ServiceComplete always shows the summary row, even when
     * the summary text is empty, and Rejected shows the reason row. Any other status leaves both
     * rows as the layout declares them.
     */
    private void bindStatusInfo(IncidentCaseVO incidentCaseVO) {
        switch (incidentCaseVO.getCaseStatus()) {
            case ServiceComplete: // show case summary
                mFragmentCaseInfoBinding.trSummary.setVisibility(View.VISIBLE);
                String summary = incidentCaseVO.getCaseSummary();
                mFragmentCaseInfoBinding.lblCaseSummary.setText(getString(R.string.caseDetail_summary));
                mFragmentCaseInfoBinding.tvCaseSummary.setText(summary);
                break;
            case Rejected: // show reject reason if present
                String reason = incidentCaseVO.getRejectReason();
                // A null or empty reason leaves the reject-reason row as declared, so no blank
                // labelled row appears.
                if(reason != null && !reason.isEmpty()){
                    mFragmentCaseInfoBinding.trRejectReason.setVisibility(View.VISIBLE);
                    mFragmentCaseInfoBinding.lblRejectReason.setText(getString(R.string.caseDetail_rejectReason));
                    mFragmentCaseInfoBinding.tvRejectReason.setText(reason);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Case-insensitive match against three string resources. If a resource held "Battery", then
     * "BATTERY" and "battery" would both match. caseType must be non-null because equalsIgnoreCase
     * is called on it, which is why the caller checks first.
     */
    private boolean isSpecialCaseType(String caseType){
        return caseType.equalsIgnoreCase(this.getResources().getString(R.string.hexalite_battery_case_type)) ||
                caseType.equalsIgnoreCase(this.getResources().getString(R.string.hexalite_key_case_type)) ||
                caseType.equalsIgnoreCase(this.getResources().getString(R.string.hexalite_tire_case_type));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each block is skipped when its argument was missing, so a fragment built without
        // newInstance still shows its bare layout.
        if (mIncidentCaseVO != null) {
            bindStatusInfo(mIncidentCaseVO);
        }

        if (caseViewModel != null) {

            mFragmentCaseInfoBinding.setCaseViewModel(caseViewModel);
            // Matching service types show the service type itself, while all others, and a null
            // service type, fall back to the case type.
            if (caseViewModel.getServiceType() != null) {
                if(isSpecialCaseType(caseViewModel.getServiceType())){
                    mFragmentCaseInfoBinding.tvCaseType.setText(caseViewModel.getServiceType());
                }else {
                    mFragmentCaseInfoBinding.tvCaseType.setText(caseViewModel.getCaseType());
                }
            } else
                mFragmentCaseInfoBinding.tvCaseType.setText(caseViewModel.getCaseType());

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The getSerializable and getParcelable results are cast back to the types newInstance
        // stored under the same keys.
        if (args != null && args.containsKey(KEY_CASE_INFORMATION)) {
            caseViewModel = (CaseDetailViewModel) args.getSerializable(KEY_CASE_INFORMATION);
        }
        if (args != null && args.containsKey(KEY_INCIDENT_CASE)) {
            mIncidentCaseVO = (IncidentCaseVO) args.getParcelable(KEY_INCIDENT_CASE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        mFragmentCaseInfoBinding = DataBindingUtil.inflate(inflater, R.layout.case_info, container, false);
        return mFragmentCaseInfoBinding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }


}
