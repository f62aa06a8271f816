/*
 * Tab page that lists cases waiting for dispatch, fetched page by page through
 * DispatchPresenterImpl and drawn by DispatchAdapter from the shared mList. The presenter calls
 * back through DispatchView: for page 0 it calls clearList and notifyListener first, then
 * showCases appends the page, and the loading and refresh calls drive the swipe indicator. Page 0
 * is requested on resume, on pull to refresh, from refreshContent, and when the driver list
 * returns RESULT_OK. Later pages are requested while scrolling near the end. The host activity
 * must implement OnCaseSelectedListener, which receives the total case count.
 */
package com.peldetra.hexalitepa.ui.centerservice.dispatchlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.centerservice.TabPageFragment;
import com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels.CaseToDispatchViewModel;
import com.peldetra.hexalitepa.ui.driverlist.DriverListActivity;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.ProgressDialogUtility;
import com.peldetra.hexalitepa.vo.ServiceType;

import java.util.ArrayList;
import java.util.List;

public class DispatchFragment extends TabPageFragment implements DispatchView {

    public static DispatchFragment newInstance() {
        return new DispatchFragment();
    }

    /**
     * Request code used to recognise the driver list result in onActivityResult.
     */
    private static final int REQ_DRIVER_LIST = 10001;
    private OnCaseSelectedListener mListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    private DispatchPresenter mAction;
    /**
     * Shared with the adapter: cleared by clearList and appended to by showCases.
     */
    private List<CaseToDispatchViewModel> mList = new ArrayList<>();
    private ProgressDialog mProgressDialog;
    private LinearLayoutManager mLayoutManager;
    /**
     * The next page is requested once the last visible position is within this many rows of the
     * end. For example, with 20 items and the last visible position at 18, 20 <= 18 + 2, so a load
     * starts.
     */
    private int visibleThreshold = 2;

    /**
     * Any case with a null case type is given RSA. The model is changed in place, so the set call
     * puts the same object back.
     */
    private void setDefaultCategory(List<CaseToDispatchViewModel> cases) {
        for (int i = 0; i < cases.size(); i++) {
            CaseToDispatchViewModel model = cases.get(i);
            if (model.getCaseType() == null) {
                model.setCaseType(ServiceType.RSA);
                cases.set(i, model);
            }
        }
    }

    @Override
    public void showCases(List<CaseToDispatchViewModel> cases) {
        // This only appends. A page-0 response has already emptied the list through clearList, so
        // a refresh replaces the rows instead of duplicating them.
        setDefaultCategory(cases);
        mList.addAll(cases);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog is created once and kept in mProgressDialog; this method does not show it.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialogUtility.createProgressDialogById(getContext(),
                    R.string.title_view_please_wait);
        }
    }

    @Override
    protected void refreshContent() {
        mAction.loadCases(AppPreferences.getLoginDisplayName(getContext()), 0);
    }

    @Override
    public void stopRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showError(String message) {
        // Error dialogs appear only while this tab is the one the user sees, so pages in the
        // background stay quiet.
        if (getUserVisibleHint()) {
            MessageDialog.showMessage(getContext(), MessageDialog.MessageType.ERROR, message);
        }
    }

    @Override
    public void showErrorResource(int resourceId) {
        // getString needs the fragment to be attached to a host, so it is called only when there
        // is one.
        if (getHostActivity() != null) {
            if (getUserVisibleHint()) {
                showError(getString(resourceId));
            }
        }
    }

    @Override
    public void startRefreshing() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void notifyListener(int count) {
        if (mListener != null) {
            mListener.onCaseSelected(count);
        }
    }

    @Override
    public void openDriverList(CaseToDispatchViewModel caseViewModel) {
        // Pending list calls are cancelled before leaving, so a late response does not update this
        // list while the driver list is open.
        mAction.closeConnection();
        Intent startIntent = new Intent(getContext(), DriverListActivity.class);
        startIntent.putExtra("EXTRA_CASE_ID", caseViewModel.getCaseId());
        // The case status is read from the case's Service and passed on with the case id and
        // category.
        startIntent.putExtra("EXTRA_CASE_STATUS", caseViewModel.getService().getStatus());
        startIntent.putExtra("EXTRA_CASE_CATEGORY", caseViewModel.getCaseCategory());
        startActivityForResult(startIntent, REQ_DRIVER_LIST);
        afterNavigation();
    }

    @Override
    public void hideLoading() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the driver list reloads the list. It scrolls to the top and starts
        // again from page 0.
        if (requestCode == REQ_DRIVER_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                mRecyclerView.smoothScrollToPosition(0);
                mAction.loadCases(AppPreferences.getLoginDisplayName(getContext()),
                        0);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnCaseSelectedListener) {
            mListener = (OnCaseSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionWithAdapterListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before onCreateView and onResume call it.
        mAction = new DispatchPresenterImpl(this, RestServiceFactory.create2
                (DispatcherCaseApi.class));
        showProgressDialog();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dispatcher_case_list, container, false);
        // Set the adapter
        Context context = view.getContext();
        mRecyclerView = view.findViewById(R.id.list);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets mList itself, so later additions show up after notifyDataSetChanged.
        mAdapter = new DispatchAdapter(mList, this);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this::reloadCases);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = mLayoutManager.getItemCount();
                // Despite its name, lastVisibleItem holds the first visible position.
                int lastVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                int lastItem = mLayoutManager.findLastVisibleItemPosition();
                if (totalItemCount <= (lastItem + visibleThreshold)) {
                    // The refreshing flag is set before the load, so further scroll events skip
                    // the request until stopRefreshing or hideLoading clears it. That keeps the
                    // same page from being fetched twice.
                    if (mAction.hasMoreContent() && !mSwipeRefreshLayout
                            .isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(true);
                        mAction.loadCases(AppPreferences.getLoginDisplayName(getContext()),
                                mAction.getCurrentPage() + 1);
                    }
                }
                // This is the gap between the first and last visible positions. For example, first
                // 4 and last 9 give 5, which is more than 2, so every row is rebound; this runs on
                // each scroll event.
                int startTimeVisibleItem = Math.abs(lastVisibleItem - lastItem);
                if (startTimeVisibleItem > 2) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared and pending calls are cancelled, so no callback reaches a
        // fragment that has left its host.
        mListener = null;
        // cancel pending requests once the fragment is detached
        mAction.closeConnection();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs the first time the fragment is shown, so it provides the initial load.
        mAction.loadCases(AppPreferences.getLoginDisplayName(getContext()), 0);
    }

    @Override
    public void showLoading() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void clearList() {
        // Only the data is cleared; the adapter is notified when showCases runs afterwards.
        mList.clear();
    }

    private void reloadCases() {
        mAction.loadCases(AppPreferences.getLoginDisplayName(getContext()), 0);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnCaseSelectedListener {
        void onCaseSelected(int count);
    }
}
