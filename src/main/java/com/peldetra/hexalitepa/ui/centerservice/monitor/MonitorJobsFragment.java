/*
 * Shows monitored cases as an expandable grouped list and reloads them on demand through
 * MonitorModePresenter, implementing the MonitorJobsView callbacks that presenter is given.
 * onCreateView builds one list and passes that same instance to both MonitorCaseAdapter and the
 * presenter, so whatever the presenter puts in it is what the adapter shows. Reloads start on view
 * creation, on swipe-to-refresh, from loadData while the fragment is marked visible, and on every
 * return from an activity this fragment started. The host context must implement
 * MonitorJobsListener, which receives the case counts passed to notifyCountChanged.
 */
package com.peldetra.hexalitepa.ui.centerservice.monitor;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.databinding.MonitorListBinding;
import com.peldetra.hexalitepa.ui.centerservice.CenterBaseFragment;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.MonitorCaseGroup;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.MonitorCaseViewModel;
import com.peldetra.hexalitepa.ui.monitorDetail.MonitorCaseDetailActivity;
import com.peldetra.hexalitepa.util.MessageHelper;
import com.peldetra.hexalitepa.util.SessionHelper;
import com.peldetra.hexalitepa.api.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class MonitorJobsFragment extends CenterBaseFragment implements MonitorJobsView {

    MonitorListBinding binding;
    private List<MonitorCaseGroup> list;
    private MonitorCaseAdapter mAdapter;
    private MonitorModePresenter mMonitorModePresenter;

    /**
     * No-op default so count notifications before onAttach do nothing; onAttach replaces it and
     * onDetach sets it to null, which is why every use checks for null.
     */
    private MonitorJobsListener mListener = count -> {
    };

    public static MonitorJobsFragment newInstance() {
        return new MonitorJobsFragment();
    }

    @Override
    protected void loadData() {
        // Skips the fetch when the fragment is not marked visible to the user; messages are
        // suppressed the same way below.
        if (getUserVisibleHint()) {
            mMonitorModePresenter.loadCases(SessionHelper.getToken(getContext()));
        }
    }

    @Override
    public void showMessageRes(@StringRes int i) {
        if (getUserVisibleHint()) {
            showMessage(getString(i));
        }
    }

    @Override
    public void hideLoading() {
        binding.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void notifyCountChanged(int count) {
        if (mListener != null) {
            mListener.onCountChanged(count);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resets the host's count to 0 until a load reports a real count.
        if (mListener != null) {
            mListener.onCountChanged(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads regardless of request or result code, so coming back from the detail screen
        // (request 101) always refreshes the list.
        mMonitorModePresenter.loadCases(SessionHelper.getToken(getContext()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement MonitorJobsListener; any other host fails immediately at attach
        // time.
        if (context instanceof MonitorJobsListener) {
            mListener = (MonitorJobsListener) context;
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
        binding = DataBindingUtil.inflate(inflater, R.layout.monitor_jobs, container, false);
        View view = binding.getRoot();

        // Set the adapter
        list = new ArrayList<>();
        // The list is shared by reference with the presenter below; replacing this list object
        // later would leave the adapter and presenter looking at different data.
        mAdapter = new MonitorCaseAdapter(list, new MonitorCaseAdapter.OnCaseClickListener() {
            @Override
            public void onCaseClick(MonitorCaseViewModel model) {
                openCaseDetail(model);
            }
        });
        binding.lvMonitor.setAdapter(mAdapter);
        MonitorService caseListService = ServiceLocator.createService(MonitorService.class);
        mMonitorModePresenter = new MonitorModePresenter(this, caseListService, list);

        mMonitorModePresenter.loadCases(SessionHelper.getToken(getContext()));
        binding.swipeRefresh.setOnRefreshListener(() -> {
            mMonitorModePresenter.loadCases(SessionHelper.getToken(getContext()));
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the presenter before the view is torn down, since callbacks such as hideLoading
        // and expandGroups use binding.
        mMonitorModePresenter.stop();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void expandGroups() {
        // For each group marked expanded, sets isClick only if it has cases and expands it in the
        // list view; e.g. groups [expanded with 3 cases, expanded with 0 cases, collapsed] give
        // isClick on the first only, expansion of the first two, and the third untouched.
        for (int i = 0; i < list.size(); i++) {
            MonitorCaseGroup group = list.get(i);

            if (group.isExpanded() && group.getCases().size() > 0) {
                group.isClick = true;
            }

            if (group.isExpanded()) {
                binding.lvMonitor.expandGroup(i);
            }
        }
        // Redraws every row so the isClick changes appear.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(String strMessage) {
        if (getUserVisibleHint()) {
            MessageHelper.show(getContext(), MessageHelper.MessageType.ERROR, strMessage);
        }
    }

    @Override
    public void showLoading() {
        binding.swipeRefresh.setRefreshing(true);
    }

    /**
     * Stops the presenter before leaving, then opens the detail screen with request code 101;
     * onActivityResult reloads the cases on return.
     */
    public void openCaseDetail(MonitorCaseViewModel model) {
        mMonitorModePresenter.stop();

        Intent intent = new Intent(getActivity(), MonitorCaseDetailActivity.class);
        intent.putExtra("EXTRA_MONITOR_CASE_VIEW_MODEL", model);
        startActivityForResult(intent, 101);
        overridePageTransition();
    }

    public interface MonitorJobsListener {
        void onCountChanged(int count);
    }
}
