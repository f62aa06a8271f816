/*
 * Hosts the case list tab. It builds the adapter over a category list that it shares with
 * CasesPresenter; the presenter refills that list from the server and calls back through
 * CaseListView to toggle the refresh spinner, pick a tab, show errors and expand groups. A refresh
 * runs on swipe, on resume and when the tab becomes visible. A case tap hands the case to
 * StatusUpdatePresenter, whose StatusUpdateView callbacks then open the case screen or the photo
 * flow, while an upload tap opens the photo flow directly. The host activity must implement
 * CasesFragmentListener, or attaching fails.
 */
package com.peldetra.hexalitepa.ui.centerservice.caselist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.cases.store.CaseRepository;
import com.peldetra.hexalitepa.cases.ui.UploadPhotoActivity;
import com.peldetra.hexalitepa.data.CaseCategory;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.databinding.ListFragmentBinding;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.repository.impl.MediaUploadRepositoryImpl;
import com.peldetra.hexalitepa.services.ServiceProxy;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelTransform;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.ui.centerservice.TabPageFragment;
import com.peldetra.hexalitepa.ui.centerservice.routing.StatusUpdateCallback;
import com.peldetra.hexalitepa.ui.centerservice.routing.StatusUpdatePresenter;
import com.peldetra.hexalitepa.ui.centerservice.routing.StatusUpdateView;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.SnackbarHelper;
import com.peldetra.hexalitepa.util.VehicleFromModelUtility;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

public class CasesFragment extends TabPageFragment implements CaseListView, StatusUpdateView {
    public static final String TAG = "CasesFragment";
    /**
     * This one instance is never reassigned, so the adapter and presenter, which both hold it,
     * stay in sync.
     */
    private List<CaseCategory> caseCategories = new ArrayList<>();
    private CaseListAdapter mAdapter;
    private CasesPresenter casesPresenter;
    /**
     * A no-op default, so selectTab does nothing harmful if it is called before onAttach replaces
     * it with the host.
     */
    private CasesFragmentListener mListener = selectedTab -> {
    };
    private StatusUpdateCallback mCaseRouting;
    private ListFragmentBinding fragmentServiceBinding;
    /**
     * onActivityResult sets this, and the next onResume consumes it to skip exactly one refresh.
     */
    private boolean isResponseFromCommonErrorDialog = false;

    /**
     * Holds the case tapped last; showStatusMessage reads it, so onCaseClick must set it before
     * StatusUpdatePresenter calls back.
     */
    private CaseResponse mCaseResponse;

    /**
     * A case cancelled by AGA goes to the upload screen when its required images exist, and
     * otherwise to the cancelled-photo flow with the vehicle description saved first. A case with
     * any other status goes straight to the upload screen.
     */
    private void openCaseFlow(CaseResponse caseResponse) {
        CaseRepository caseRepository = new CaseRepository();
        IncidentCaseVO incidentCaseVO = CaseViewModelTransform.toIncidentCaseVO(caseResponse);

        // getCaseStatus must not return null here, because equals is called on it.
        if (caseResponse.getCaseStatus().equals(RequestStatus.CANCELLED_BY_AGA.getRequestStatus())) {
            if (caseRepository.hasRequiredImages(caseResponse.caseId)) {
                Intent intent = new Intent(getContext(), UploadPhotoActivity.class);
                intent.putExtra("incidentCaseVO", incidentCaseVO);
                startActivity(intent);
            } else {
                AppPreferences.saveVehicleDisplay(requireContext(), VehicleFromModelUtility.vehicleDescription(caseResponse));
                Intent intent = new Intent(getContext(), BaseCaseUIFlowActivity.class);
                intent.putExtra("photoType", com.peldetra.hexalitepa.data.CaseStatus.CanceledStatus.getType());
                intent.putExtra("caseId", caseResponse.caseId);
                intent.putExtra("externalCaseNumber2", caseResponse.externalCaseNumber2);
                startActivity(intent);
            }

        } else {
            Intent intent = new Intent(getContext(), UploadPhotoActivity.class);
            intent.putExtra("incidentCaseVO", incidentCaseVO);
            startActivity(intent);
        }
        afterNavigation();
    }

    private void setupAdapter() {
        mAdapter = new CaseListAdapter(caseCategories, new CaseListAdapter.CaseClickListener() {
            @Override
            public void onCaseClick(CaseResponse response) {
                // Clicks do nothing while swipeRefresh.isRefreshing() is true.
                if (!fragmentServiceBinding.swipeRefresh.isRefreshing()) {
                    // Cancel case service call so it doesn't conflict with refreshing.
                    casesPresenter.cancelRequest();

                    CaseInformation incidentCase = CaseViewModelTransform.toCaseViewModel(getContext(), response);
                    final IncidentCaseVO incidentCaseVO = CaseViewModelTransform.toIncidentCaseVO(response);
                    mCaseResponse = response;
                    // Worked out before routing so that StatusUpdatePresenter knows whether an
                    // ON_PROCESS case already exists.
                    boolean hasIncident = hasOngoingCase();

                    // update internal storage with the currently opened case
                    if (incidentCaseVO != null) {
                        try {
                            // A failed save is only logged, and routing still goes ahead.
                            IncidentCaseHelper.saveIncidentCase(getHostActivity(), incidentCaseVO);
                        } catch (Exception e) {
                            Log.e(TAG, "DataFileUtility.writeCaseToJSONFile", e);
                        }
                    }

                    if (incidentCaseVO != null) {
                        CasesFragment.this.mCaseRouting.updateStatus(hasIncident, incidentCaseVO, incidentCase);
                    } else if (getHostActivity() != null) {
                        SnackbarHelper.showSnackbar(getHostActivity(), "ERR! Incident object is null!", SnackbarHelper.SnackbarType.ALERT);
                    }
                }
            }

            @Override
            public void onMediaUploadRequested(CaseResponse response) {
                // Stops the pending list load before this screen is left for the upload flow.
                casesPresenter.cancelRequest();
                openCaseFlow(response);

            }
        });
    }

    /**
     * Decides on the first ON_PROCESS category alone; with [PENDING_TO_START (2 cases), ON_PROCESS
     * (0 cases)] it returns false.
     */
    private boolean hasOngoingCase() {
        for (CaseCategory category : caseCategories) {
            if (category.getCategoryCode().equalsIgnoreCase(CaseStatus.ON_PROCESS.toString())) {
                return category.getAssistanceCaseList().size() > 0;
            }
        }
        return false;
    }

    private void refreshCases() {
        casesPresenter.refreshCases();
    }

    @Override
    public void showLoading() {
        // Here showLoading only marks the driver as ON_CASE through ServiceProxy; it shows no
        // spinner.
        ServiceProxy.setStatus(DriverStatus.ON_CASE);
    }

    @Override
    public void navigateToStatus(ServiceStatus status, CaseInformation incidentCase) {
        Intent intent = new Intent(getContext(), CaseInformationActivityNew.class);
        intent.putExtra("KEY_VIEW_MODEL", incidentCase);
        intent.putExtra("caseStatus", status.getCode());
        startActivity(intent);
        afterNavigation();
    }

    @Override
    public void refreshCase(IncidentCaseVO incidentCase) {
        ServiceProxy.setIncidentCase(getContext(), incidentCase);
    }

    @Override
    protected void refreshContent() {
        if (getHostActivity() != null) {
            // The refresh runs 1500 ms later on the calling thread's looper, and the host check
            // happens only when it is scheduled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    casesPresenter.refreshCases();
                }
            }, 1500);
        }
    }

    @Override
    public void showError() {
        if (getHostActivity() != null) {
            MessageDialog.showMessage(getHostActivity(),
                    MessageDialog.MessageType.ERROR, getString(R.string.generic_error_message));
        }
    }

    @Override
    public void selectTab(int tabIndex) {
        if (mListener != null) {
            mListener.onTabSelected(tabIndex);
        }
    }

    @Override
    public void hideRefresh() {
        // The presenter calls this on every outcome, success or failure, so the spinner always
        // stops.
        fragmentServiceBinding.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void expandCategories() {
        // A default-expanded category with zero cases is still expanded here, but its isClick is
        // not set in this loop.
        for (int groupCounter = 0; groupCounter < caseCategories.size(); groupCounter++) {
            CaseCategory caseCategory = caseCategories.get(groupCounter);
            if ((caseCategory.isExpendedByDefault() && caseCategory.getAssistanceCaseList().size() > 0)) {
                caseCategory.setIsClick(true);
            }
            if (caseCategory.isExpendedByDefault()) {
                fragmentServiceBinding.listData.expandGroup(groupCounter);
            }
        }
        // Makes the list redraw its groups and children, with their arrows, from the refilled
        // list.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showRefresh() {
        fragmentServiceBinding.swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mListener != null) {
            mListener.onTabSelected(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The && binds tighter than ||, so codes 401 to 403 or 500 to 503 set the flag: 402 or 502
        // give true, and 404 or 499 give false.
        isResponseFromCommonErrorDialog = ((requestCode >= 401 && requestCode <= 403) || (requestCode >= 500) && requestCode <= 503);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement CasesFragmentListener makes attaching throw, so mListener
        // is never left as a wrong type.
        if (context instanceof CasesFragmentListener) {
            mListener = (CasesFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    //create and initialise object
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before any view exists, and its callbacks touch
        // fragmentServiceBinding, so they depend on onCreateView having run.
        CaseListService caseService = RestServiceFactory.create2(CaseListService.class);
        casesPresenter = new CasesPresenter(caseService, this, caseCategories);
        mCaseRouting = new StatusUpdatePresenter(this, new MediaUploadRepositoryImpl());
        if (getHostActivity() !=null) {
            RestServiceFactory.setLanguage(getHostActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is built with the view, so a recreated view gets a new adapter over the same
        // shared list.
        fragmentServiceBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_service1, container, false);
        View rootView = fragmentServiceBinding.getRoot();
        setupAdapter();

        fragmentServiceBinding.swipeRefresh.setOnRefreshListener(() -> refreshCases());
        fragmentServiceBinding.listData.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancel case service call so it doesn't conflict with refreshing.
        casesPresenter.cancelRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the flag is true the refresh is skipped and the flag is cleared, so the next resume
        // refreshes again as long as the tab is visible.
        if (getUserVisibleHint() && !isResponseFromCommonErrorDialog) {
            casesPresenter.refreshCases();
        }
        if (isResponseFromCommonErrorDialog) {
            // This line is only reached while the flag is true, so the toggle always sets it to
            // false.
            isResponseFromCommonErrorDialog = !isResponseFromCommonErrorDialog;
        }

    }

    @Override
    public void setUserVisibleHint(boolean menuVisible) {
        super.setUserVisibleHint(menuVisible);
        // isAdded keeps this from refreshing before attach and onCreate have made casesPresenter.
        if (menuVisible && isAdded()) {
            casesPresenter.refreshCases();
        }
    }

    @Override
    public void showStatusMessage(com.peldetra.hexalitepa.data.CaseStatus photoType) {
        // Uses the case stored by the last onCaseClick, since this runs as a callback from that
        // routing.
        AppPreferences.saveVehicleDisplay(requireContext(), VehicleFromModelUtility.vehicleDescription(mCaseResponse));
        Intent intent = new Intent(getContext(), BaseCaseUIFlowActivity.class);
        intent.putExtra("photoType", photoType.getType());
        intent.putExtra("caseId", mCaseResponse.caseId);
        startActivity(intent);
        afterNavigation();

    }

    public interface CasesFragmentListener {
        void onTabSelected(int tabIndex);
    }
}
