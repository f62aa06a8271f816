/*
 * Hosts the expandable list of case categories on a monitor tab. onCreateView makes one empty
 * list, shares it between the adapter and the presenter, and starts a load for the stored login
 * name. The presenter refills that list and calls back through MonitorModeView to toggle the
 * swipe-refresh spinner, expand default groups, show errors and report the total case count to the
 * host's OnCountListener. Reloads happen on swipe, on refreshContent while the tab is visible, and
 * on return from another screen. Tapping a case cancels any pending load before the detail screen
 * opens.
 */
package com.peldetra.hexalitepa.ui.centerservice.alerts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.databinding.MonitorListBinding;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.centerservice.TabPageFragment;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.MonitorCaseViewModel;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.ServiceCategory;
import com.peldetra.hexalitepa.ui.monitorDetail.MonitorCaseDetailActivity;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class MonitorModeFragment extends TabPageFragment implements MonitorModeView {
    /**
     * Starts as a do-nothing listener so early calls are harmless. onAttach replaces it with the
     * host and onDetach sets it to null, hence the null checks.
     */
    private OnCountListener mListener = new OnCountListener() {
        @Override
        public void onCountChanged2(int count) {
        }
    };
    private MonitorModePresenter mMonitorModePresenter;
    private CaseExpandableAdapter mAdapter;
    private List<ServiceCategory> list;
    MonitorListBinding binding;


    public static MonitorModeFragment newInstance() {
        MonitorModeFragment fragment = new MonitorModeFragment();
        return fragment;
    }

    @Override
    protected void refreshContent() {
        // Only the visible tab reloads here, so hidden tabs do not start a fetch.
        if(getUserVisibleHint()){
            mMonitorModePresenter.loadCategories(AppPreferences.getLoginDisplayName(getContext()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mListener != null) {
            // Reports 0 to the host until a successful load reports the real total.
            mListener.onCountChanged2(0);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any request and result code; this covers coming back from the case detail
        // screen started with code 101.
        mMonitorModePresenter.loadCategories(AppPreferences.getLoginDisplayName(getContext()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnCountListener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnCountListener) {
            mListener = (OnCountListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_monitor_jobs, container, false);
        View view = binding.getRoot();

        // The single list instance shared by the adapter and the presenter. The presenter changes
        // it in place, so the adapter sees new data without being rebuilt.
        list = new ArrayList<>();

        mAdapter = new CaseExpandableAdapter(list, this::openCaseDetail);
        binding.lvMonitor.setAdapter(mAdapter);

        MonitorCategoryApi api = RestServiceFactory.create2(MonitorCategoryApi.class);
        // The presenter exists only from here on; refreshContent, onActivityResult and
        // onDestroyView all call into it.
        mMonitorModePresenter = new MonitorModePresenter(this, api, list);
        mMonitorModePresenter.loadCategories(AppPreferences.getLoginDisplayName(getContext()));

        binding.swipeRefresh.setOnRefreshListener(() -> {
            refreshMonitorData();
        });

        return view;
    }

    private void refreshMonitorData() {
        mMonitorModePresenter.loadCategories(AppPreferences.getLoginDisplayName(getContext()));
    }

    @Override
    public void onDestroyView() {
        // Stops any fetch still in flight when the view is torn down.
        mMonitorModePresenter.cancelRequest();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void showLoading() {
        binding.swipeRefresh.setRefreshing(true);
    }

    public void openCaseDetail(MonitorCaseViewModel viewModel) {
        // Cancels a pending load first, so its response does not rebuild the list while the detail
        // screen opens.
        mMonitorModePresenter.cancelRequest();
        String caseId = viewModel.getCaseId();
        // An unassigned case has no driver; the detail screen reads 0 as no driver.
        int driverId = viewModel.getDriver() != null ? viewModel.getDriver().getId() : 0;
        String caseCat = viewModel.getCaseCategory();
        Intent intent = MonitorCaseDetailActivity.createIntent(getHostActivity(), caseId, driverId, caseCat);
        // Request code 101; onActivityResult reloads whatever the code.
        startActivityForResult(intent, 101);
        afterNavigation();
    }

    @Override
    public void hideLoading() {
        binding.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void showErrorRes(int resId) {
        // showError checks visibility again, so both paths stay silent on a hidden tab.
        if (getUserVisibleHint()) {
            showError(getString(resId));
        }
    }

    @Override
    public void showError(String message) {
        if (getUserVisibleHint()) {
            MessageDialog.showMessage(getContext(), MessageDialog.MessageType.ERROR, message);
        }
    }

    @Override
    public void expandGroups() {
        // For each category flagged to open by default, marks it expanded for the arrow when it
        // has cases and expands its group in the list. getCases() must not be null for flagged
        // categories.
        for (int i=0; i< list.size(); i++) {
            ServiceCategory category = list.get(i);

            if (category.isExpendedByDefault() && category.getCases().size() > 0) {
                category.isClick = true;
            }
            if (category.isExpendedByDefault() ) {
                binding.lvMonitor.expandGroup(i);
            }
        }
        // Redraws every row after the presenter refilled the shared list, which also refreshes
        // arrows and alert icons.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void reportCaseCount(int caseCount) {
        if (mListener != null) {
            mListener.onCountChanged2(caseCount);
        }
    }

    /**
     * Implemented by the host activity to receive the total case count after each successful load.
     */
    public interface OnCountListener {
        void onCountChanged2(int count);
    }
}
