/*
 * Shows cases in an expandable list grouped by CaseCategory and sends a tapped case to the
 * matching screen. The same caseCategories list is handed to both CasesPresenter and CasesAdapter,
 * so whatever the presenter puts in it is what the adapter draws; the fragment answers the
 * presenter through startRefreshing, stopRefreshing and expandCategories. A tap stops the
 * presenter, keeps the CaseResponse in mCaseResponse, stores the case and passes it to
 * CaseRoutingImpl, which was built with this fragment as its listener. openUploadFlow reads
 * mCaseResponse, so it depends on a tap having set it first.
 */
package com.peldetra.hexalitepa.ui.centerservice.cases;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ServiceLocator;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.cases.data.local.CaseDataStore;
import com.peldetra.hexalitepa.cases.ui.UploadPhotoActivity;
import com.peldetra.hexalitepa.data.CaseCategory;
import com.peldetra.hexalitepa.data.PhotoType;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.databinding.ListFragmentBinding;
import com.peldetra.hexalitepa.enums.CaseStatusCode;
import com.peldetra.hexalitepa.enums.DriverStatus;
import com.peldetra.hexalitepa.repository.local.CaseDataSource;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelFactory;
import com.peldetra.hexalitepa.ui.caseDetail.detail.viewmodel.CaseDetailViewModel;
import com.peldetra.hexalitepa.ui.centerservice.CenterBaseFragment;
import com.peldetra.hexalitepa.ui.centerservice.cases.routing.CaseRouting;
import com.peldetra.hexalitepa.ui.centerservice.cases.routing.CaseRoutingImpl;
import com.peldetra.hexalitepa.ui.centerservice.cases.routing.CaseRoutingListener;
import com.peldetra.hexalitepa.util.AlertDialogHelper;
import com.peldetra.hexalitepa.util.CaseMapper;
import com.peldetra.hexalitepa.util.CaseStorage;
import com.peldetra.hexalitepa.util.MessageHelper;
import com.peldetra.hexalitepa.util.SessionHelper;
import com.peldetra.hexalitepa.vo.CaseStatus;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.services.CaseService;

import java.util.ArrayList;
import java.util.List;

public class CasesFragment extends CenterBaseFragment implements CasesView, CaseRoutingListener {
    public static final String TAG = "CasesFragment";

    private CasesPresenter casesPresenter;

    private ListFragmentBinding fragmentServiceBinding;
    private CasesAdapter mAdapter;

    private List<CaseCategory> caseCategories = new ArrayList<>();

    /**
     * Set by onActivityResult for request codes 401–403 and 500–503; the next onResume then skips
     * its refresh and clears the flag again.
     */
    private boolean isResponseFromCommonErrorDialog = false;

    /**
     * Last case opened by a tap; it stays null until onCaseOpened runs and is read later by
     * openUploadFlow.
     */
    private CaseResponse mCaseResponse;
    private CaseRouting mCaseRouting;

    public interface OnCasesInteractionListener {
        void onTabChanged(int position);
    }

    /**
     * Starts as a listener that does nothing, so onTabChanged can be called safely before onAttach
     * replaces it with the host.
     */
    private OnCasesInteractionListener mListener = tabIndex -> {
    };

    private void initAdapter() {
        mAdapter = new CasesAdapter(caseCategories, new CasesAdapter.CaseListListener() {
            @Override
            public void onCaseOpened(CaseResponse caseResponse) {
                // Taps are ignored while the swipe refresh indicator is showing.
                if (fragmentServiceBinding.swipeRefresh.isRefreshing()) return;
                // Stops the presenter's subscriptions before this screen is left.
                casesPresenter.unsubscribe();
                CaseDetailViewModel detailViewModel = CaseViewModelFactory.createViewModel(
                        getContext(), caseResponse);
                IncidentCaseVO incidentCaseVO = CaseViewModelFactory.toIncidentCase(caseResponse);
                // Kept so that openUploadFlow can map and pass on this case if routing leads
                // there.
                mCaseResponse = caseResponse;
                // Worked out from the current categories before routing, because the route choice
                // depends on it.
                boolean hasActiveCases = hasActiveCases();
                if (incidentCaseVO != null) {
                    // A failed save is only logged; routing still goes ahead with the in-memory
                    // case.
                    try {
                        CaseStorage.saveCase(getActivity(), incidentCaseVO);
                    } catch (Exception e) {
                        Log.e(TAG, "DataFileUtility.writeCaseToJSONFile", e);
                    }
                }

                if (incidentCaseVO != null) {
                    mCaseRouting.route(hasActiveCases, incidentCaseVO, detailViewModel);
                } else if(getActivity() != null) {
                    AlertDialogHelper.show(getActivity(),
                            "ERR! Incident object is null!", AlertDialogHelper.AlertType.ALERT);
                }
            }

            @Override
            public void onRouteCase(CaseResponse caseResponse) {
                // Unlike onCaseOpened, this path skips the refresh check and CaseRouting and goes
                // straight to routeCase.
                casesPresenter.unsubscribe();
                routeCase(caseResponse);
            }
        });
    }

    /**
     * Example: statuses [X with 3 items, ON_PROCESS with 0, ON_PROCESS with 2] return false,
     * because the search stops at the first ON_PROCESS match. The comparison ignores case.
     */
    private boolean hasActiveCases() {
        // checks whether the first CaseCategory with ON_PROCESS status has any cases
        boolean hasActivecases = false;
        for (CaseCategory cc : caseCategories) {
            if (cc.getStatus().equalsIgnoreCase(CategoryStatus.ON_PROCESS.toString())) {
                if (cc.getItems().size() > 0) {
                    hasActivecases = true;
                }
                break;
            }
        }
        return hasActivecases;
    }

    @Override
    public void openCaseService() {
        // Marks the driver as ON_CASE through CaseService.
        CaseService.updateDriverStatus(DriverStatus.ON_CASE);
    }

    @Override
    protected void loadData() {
        if(getActivity() != null) {
            // The refresh runs 1500 ms later on the thread that called this, which is the main
            // thread for fragment callbacks; nothing is scheduled when no activity is attached.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    casesPresenter.refresh();
                }
            }, 1500);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the host that tab 0 is current once its activity has been created.
        if (mListener != null) {
            mListener.onTabChanged(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: request code 502 sets the flag to true; 404 or any other code resets it to
        // false.
        super.onActivityResult(requestCode, resultCode, data);
        // request codes in the HTTP error ranges mark a return from the common error dialog
        isResponseFromCommonErrorDialog = (requestCode >= 401 && requestCode <= 403)
                || (requestCode >= 500 && requestCode <= 503);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnCasesInteractionListener; any other context makes attach fail
        // with a RuntimeException.
        if (context instanceof OnCasesInteractionListener) {
            mListener = (OnCasesInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        fragmentServiceBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_service, container, false);
        View root = fragmentServiceBinding.getRoot();
        CaseDetailService caseDetailService = ServiceLocator.get(CaseDetailService.class);

        if(getActivity() != null) ServiceLocator.init(getActivity());
        // The presenter and the adapter (built in initAdapter) share caseCategories. The routing
        // object gets this fragment as its listener.
        casesPresenter = new CasesPresenter(caseDetailService, this, caseCategories);
        mCaseRouting = new CaseRoutingImpl(this, new CaseDataSource());

        // Must run before setAdapter, since mAdapter is still null until then.
        initAdapter();
        fragmentServiceBinding.swipeRefresh.setOnRefreshListener(()-> casesPresenter.refresh());
        fragmentServiceBinding.listData.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter's subscriptions are stopped together with the view.
        casesPresenter.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only on the visible tab, and not on the first resume after coming back from
        // the error dialog.
        if (getUserVisibleHint() && !isResponseFromCommonErrorDialog) {
            casesPresenter.refresh();
        }
        if (isResponseFromCommonErrorDialog) {
            // Resets the flag so that only one resume skips its refresh.
            isResponseFromCommonErrorDialog = !isResponseFromCommonErrorDialog;
        }
    }

    @Override
    public void stopRefreshing() {
        fragmentServiceBinding.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void expandCategories() {
        // Each category that has items is expanded, and each expanded one is opened in the list.
        // Example: [A empty collapsed, B 2 items collapsed, C empty expanded] expands groups 1 and
        // 2 and leaves A closed.
        for (int i = 0; i < caseCategories.size(); i++) {
            CaseCategory cc = caseCategories.get(i);
            if (!cc.isExpanded() && cc.getItems().size() > 0)
                cc.setExpanded(true);
            if (cc.isExpanded())
                fragmentServiceBinding.listData.expandGroup(i);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes when this tab becomes visible, but only while the fragment is added to an
        // activity.
        if (isVisibleToUser && isAdded()) {
            casesPresenter.refresh();
        }
    }

    @Override
    public void startRefreshing() {
        fragmentServiceBinding.swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onTabSelected(int position) {
        if (mListener != null) {
            mListener.onTabChanged(position);
        }
    }

    @Override
    public void showErrorMessage() {
        if(getActivity() != null) {
            MessageHelper.show(getActivity(), MessageHelper.MessageType.ERROR,
                    getString(R.string.please_try_again));
        }
    }

    @Override
    public void openUploadFlow(@NonNull PhotoType photoType) {
        // Uses mCaseResponse from the last tap; the mapped case is stored in the session before
        // BaseCaseUIFlowActivity starts.
        SessionHelper.setCaseData(requireContext(), CaseMapper.map(mCaseResponse));
        Intent intent = new Intent(getContext(), BaseCaseUIFlowActivity.class);
        intent.putExtra("photoType", photoType.getValue());
        intent.putExtra("caseId", mCaseResponse.caseId);
        startActivity(intent);
        // Called right after startActivity so that the animation applies to the activity just
        // started.
        overridePageTransition();
    }

    @Override
    public void saveIncident(IncidentCaseVO incidentCaseVO) {
        CaseService.sendIncident(getContext(), incidentCaseVO);
    }

    @Override
    public void openCaseInformation(@NonNull CaseStatus caseStatus,
                                    @NonNull CaseDetailViewModel detailViewModel) {
        Intent intent = new Intent(getContext(), CaseInformationActivityNew.class);
        intent.putExtra("KEY_VIEW_MODEL", detailViewModel);
        intent.putExtra("caseStatus", caseStatus.getValue());
        startActivity(intent);
        overridePageTransition();
    }

    /**
     * Three routes: a case with status CANCELLED_BY_AGA that is stored locally opens
     * UploadPhotoActivity; the same status without a stored case opens BaseCaseUIFlowActivity with
     * the CanceledStatus photo type; any other status opens UploadPhotoActivity.
     */
    private void routeCase(CaseResponse caseResponse) {
        CaseDataStore store = new CaseDataStore();
        IncidentCaseVO incidentCaseVO = CaseViewModelFactory.toIncidentCase(caseResponse);
        if (caseResponse.getStatusCode().equals(CaseStatusCode.CANCELLED_BY_AGA.getCode())) {
            if (store.isCaseStored(caseResponse.caseId)) {
                Intent intent = new Intent(getContext(),
                        UploadPhotoActivity.class);
                intent.putExtra("incidentCaseVO", incidentCaseVO);
                startActivity(intent);
            } else {
                SessionHelper.setCaseData(requireContext(), CaseMapper.map(caseResponse));
                Intent intent = new Intent(getContext(), BaseCaseUIFlowActivity.class);
                intent.putExtra("photoType", PhotoType.CanceledStatus.getValue());
                intent.putExtra("caseId", caseResponse.caseId);
                intent.putExtra("externalCaseNumber2", caseResponse.externalCaseNumber2);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getContext(), UploadPhotoActivity.class);
            intent.putExtra("incidentCaseVO", incidentCaseVO);
            startActivity(intent);
        }
        // Applied once, after whichever activity was started.
        overridePageTransition();
    }
}
