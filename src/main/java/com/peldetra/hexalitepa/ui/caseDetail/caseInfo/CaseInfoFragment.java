/*
 * Shows one case's details from a CaseInformation and an IncidentCaseVO that newInstance places in
 * the fragment's argument Bundle. onCreate reads both back, onCreateView inflates the data-binding
 * layout, and onActivityCreated, which runs after both, fills the binding. It fills a
 * status-specific row for completed or rejected cases, the binding's handler and the case-type
 * text. The binding field is shared state that exists only after onCreateView.
 */
package com.peldetra.hexalitepa.ui.caseDetail.caseInfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.databinding.CaseDetailBinding2;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;

public class CaseInfoFragment extends Fragment {
  /**
   * Argument keys under which newInstance stores the two inputs and onCreate reads them back; both
   * sides must use the same constant.
   */
  public static final String KEY_CASE_INFORMATION = "KEY_CASE_INFORMATION";
  public static final String KEY_INCIDENT_CASE = "KEY_INCIDENT_CASE";
  private CaseDetailBinding2 mFragmentCaseInfoBinding;
  private CaseInformation caseViewModel;
  private IncidentCaseVO mIncidentCaseVO;

  public CaseInfoFragment() {
    // Required empty public constructor
  }

  /**
   * Factory to use instead of the constructor: the inputs go into the argument Bundle, which the
   * framework keeps when it recreates the fragment through the empty constructor, so onCreate can
   * restore them.
   */
  public static CaseInfoFragment newInstance(CaseInformation data, IncidentCaseVO incidentCaseVO) {
    CaseInfoFragment fragment = new CaseInfoFragment();
    Bundle args = new Bundle();
    args.putSerializable(KEY_CASE_INFORMATION, data);
    args.putParcelable(KEY_INCIDENT_CASE, incidentCaseVO);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Check whether strCaseType is known or not.
   * @param strCaseType : Case Type
   * @return true : When strCaseType is known and false otherwise.
   */
  private boolean isKnownCaseType(String strCaseType){
    // Case-insensitive match against three string resources; the only caller checks for null
    // first, because a null argument would throw here.
    return strCaseType.equalsIgnoreCase(getResources().getString(R.string.driverCaseType2))
        || strCaseType.equalsIgnoreCase(getResources().getString(R.string.driverCaseType1))
        || strCaseType.equalsIgnoreCase(getResources().getString(R.string.driverCaseType3));
  }

  private void showStatusDetails(IncidentCaseVO incidentCaseVO){
    switch (incidentCaseVO.getCaseStatus()){
      case ServiceComplete: {
        mFragmentCaseInfoBinding.trSummary.setVisibility(View.VISIBLE);
        String summary = incidentCaseVO.getComment();
        mFragmentCaseInfoBinding.lblCaseSummary.setText(getString(R.string.summary_message));
        mFragmentCaseInfoBinding.tvCaseSummary.setText(summary);
        break;
      }

      case Rejected: {
       // A rejected case shows the reason row only when a non-empty reject type exists; with null
       // or "" the row is left as the layout defines it.
       if(incidentCaseVO.getRejectType() != null && !incidentCaseVO.getRejectType().isEmpty()){
          mFragmentCaseInfoBinding.trRejectReason.setVisibility(View.VISIBLE);
          mFragmentCaseInfoBinding.lblRejectReason.setText(getString(R.string.rejection_message));
          mFragmentCaseInfoBinding.tvRejectReason.setText(incidentCaseVO.getRejectType());
        }
        break;
      }

      default:
        break;
    }

  }

  @Override
  public void onActivityCreated(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Runs after onCreateView, so the binding is already inflated; each block is skipped when its
    // argument was not supplied.
    if(mIncidentCaseVO != null){
      showStatusDetails(mIncidentCaseVO);
    }
    if (caseViewModel != null) {
      mFragmentCaseInfoBinding.setCaseDetailHandler(caseViewModel);

      // A special type equal, ignoring case, to one of the known types is shown as is, e.g. one
      // matching driverCaseType1; anything else, including null or the default "", falls back to
      // the case-with-vehicle text.
      if (caseViewModel.getSpecialCaseType() != null) {
        if (isKnownCaseType(caseViewModel.getSpecialCaseType())) {
          mFragmentCaseInfoBinding.tvCaseType.setText(caseViewModel.getSpecialCaseType());
        } else {
          mFragmentCaseInfoBinding.tvCaseType.setText(caseViewModel.getCaseWithVehicle());
        }
      } else {
        mFragmentCaseInfoBinding.tvCaseType.setText(caseViewModel.getCaseWithVehicle());
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();

    // The keys may be absent, or the Bundle null, so the fields then stay null and
    // onActivityCreated skips them.
    if (args != null && args.containsKey(KEY_CASE_INFORMATION)) {
      caseViewModel = (CaseInformation) args.getSerializable(KEY_CASE_INFORMATION);
    }
    if(args != null && args.containsKey(KEY_INCIDENT_CASE)){
      mIncidentCaseVO = (IncidentCaseVO) args.getParcelable(KEY_INCIDENT_CASE);
    }
  }

  @Nullable @org.jetbrains.annotations.Nullable @Override
  public View onCreateView(@NonNull @org.jetbrains.annotations.NotNull LayoutInflater inflater,
      @Nullable @org.jetbrains.annotations.Nullable ViewGroup container,
      @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    mFragmentCaseInfoBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_case_info, container, false);
    return mFragmentCaseInfoBinding.getRoot();
  }
}
