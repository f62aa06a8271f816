/*
 * Lists cases waiting for dispatch in a RecyclerView, with pull-to-refresh and paging as the user
 * scrolls. DispatchPresenterImpl (mAction) loads pages with the session token, and this fragment
 * implements the DispatchView callbacks it uses, such as clearList, addItems, the refresh
 * indicator and error messages. mList is shared with CaseToDispatchRecyclerViewAdapter. Page 0 is
 * requested on resume, on swipe, from loadData and when the driver list returns RESULT_OK;
 * scrolling near the end requests getCurrentPage() + 1 while hasNextPage holds. Opening a case
 * closes the presenter's connection and starts DriverListActivity for a result.
 */
package com.peldetra.hexalitepa.ui.centerservice.dispatcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ServiceLocator;
import com.peldetra.hexalitepa.ui.centerservice.CenterBaseFragment;
import com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels.CaseToDispatchViewModel;
import com.peldetra.hexalitepa.ui.driverlist.DriverListActivity;
import com.peldetra.hexalitepa.util.DialogHelper2;
import com.peldetra.hexalitepa.util.MessageHelper;
import com.peldetra.hexalitepa.util.SessionHelper;
import com.peldetra.hexalitepa.vo.AssistanceType;

import java.util.ArrayList;
import java.util.List;

public class DispatcherModeFragment extends CenterBaseFragment implements DispatchView {
    /**
     * Request code that marks a result coming back from DriverListActivity.
     */
    private static final int REQ_DRIVER_LIST = 10001;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OnDispatchInteractionListener mListener;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * The same list object is handed to the adapter; addItems appends to it and clearList empties
     * it.
     */
    private List<CaseToDispatchViewModel> mList = new ArrayList<>();
    private DispatchPresenter mAction;
    private ProgressDialog mProgressDialog;
    /**
     * How close to the end the last visible row must be before the next page is requested.
     */
    private int visibleThreshold = 2;

    private void initProgressDialog() {
        // Created only once and then reused.
        if (mProgressDialog == null) {
            mProgressDialog = DialogHelper2.createProgressDialog(getContext(), R.string.connecting);
        }
    }

    public interface OnDispatchInteractionListener {
        void onItemSelected(int position);
    }

    public static DispatcherModeFragment newInstance() {
        DispatcherModeFragment fragment = new DispatcherModeFragment();
        return fragment;
    }

    @Override
    public void clearList() {
        mList.clear();
    }

    @Override
    protected void loadData() {
        mAction.loadCases(SessionHelper.getSessionToken(getContext()), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the driver list scrolls back to the top and reloads page 0.
        if (requestCode == REQ_DRIVER_LIST && resultCode == Activity.RESULT_OK) {
            mRecyclerView.smoothScrollToPosition(0);
            mAction.loadCases(SessionHelper.getSessionToken(getContext()), 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnDispatchInteractionListener; any other context makes attach
        // fail with a RuntimeException.
        if (context instanceof OnDispatchInteractionListener) {
            mListener = (OnDispatchInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionWithAdapterListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before the view exists, with this fragment as the view and the
        // DispatchViewModel from ServiceLocator.
        mAction = new DispatchPresenterImpl(this, ServiceLocator.get(DispatchViewModel.class));
        initProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dispatch_list, container, false);
        Context context = view.getContext();
        mRecyclerView = view.findViewById(R.id.list_cases_dispatch);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new CaseToDispatchRecyclerViewAdapter(mList, this);

        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(() ->
                mAction.loadCases(SessionHelper.getSessionToken(getContext()), 0));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisItem = mLayoutManager.findFirstVisibleItemPosition();
                int lastVisItem = mLayoutManager.findLastVisibleItemPosition();

                // Example: 20 items with last visible position 18 gives 20 <= 20, so the end is
                // near and the next page may load.
                boolean isLatestCase = (totalItemCount <= (lastVisItem + visibleThreshold));

                // The refresh indicator also acts as a guard: while it shows, repeated scroll
                // events cannot request the same page again.
                if (isLatestCase &&
                        mAction.hasNextPage() &&
                        !mSwipeRefreshLayout.isRefreshing()) {

                    // The indicator is turned on before the request so that later scroll events
                    // see isRefreshing.
                    mSwipeRefreshLayout.setRefreshing(true);
                    mAction.loadCases(SessionHelper.getSessionToken(getContext()),
                            mAction.getCurrentPage() + 1);
                }

                // Example: first visible 3 and last visible 7 differ by 4, which is more than 2,
                // so every visible row is bound again.
                if (Math.abs(firstVisItem - lastVisItem) > 2) {
                    mAdapter.notifyDataSetChanged();
                }

            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped and the presenter's connection closed when the fragment leaves
        // its host.
        mListener = null;
        mAction.closeConnection();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 0, including a return from DriverListActivity.
        mAction.loadCases(SessionHelper.getSessionToken(getContext()), 0);
    }

    @Override
    public void stopRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void startRefreshing() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Changes the given models in place: any model with no assistance type gets RSA.
     */
    private void applyDefaultServiceType(List<CaseToDispatchViewModel> models) {
        for (int i = 0; i < models.size(); i++) {
            CaseToDispatchViewModel model = models.get(i);
            if (model.getAssistanceType() == null) {
                model.setAssistanceType(AssistanceType.RSA);
                models.set(i, model);
            }
        }
    }


    @Override
    public void addItems(List<CaseToDispatchViewModel> viewModels) {
        // Defaults are applied before the models are appended. This method only appends; emptying
        // the list is left to clearList.
        applyDefaultServiceType(viewModels);
        mList.addAll(viewModels);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemSelected(int position) {
        if (mListener != null) {
            mListener.onItemSelected(position);
        }
    }

    @Override
    public void showRefreshing() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void showErrorResource(@StringRes int msgId) {
        // Errors appear only while an activity is attached and this tab is the visible one.
        if (getActivity() != null && getUserVisibleHint()) {
            showErrorMessage(getString(msgId));
        }
    }

    @Override
    public void showErrorMessage(String msg) {
        if(getUserVisibleHint())
            MessageHelper.show(getContext(), MessageHelper.MessageType.ERROR, msg);
    }

    @Override
    public void stopRefreshingIndicator() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void openDriverList(CaseToDispatchViewModel item) {
        // The connection is closed before leaving; onResume and onActivityResult reload the cases
        // on return.
        mAction.closeConnection();
        Intent intent = new Intent(getContext(), DriverListActivity.class);
        intent.putExtra("EXTRA_CASE_ID", item.getCaseId());
        intent.putExtra("EXTRA_CASE_STATUS", item.getService().getStatus());
        intent.putExtra("EXTRA_CASE_CATEGORY", item.getCaseCategory());

        // The result comes back to onActivityResult under REQ_DRIVER_LIST.
        startActivityForResult(intent, REQ_DRIVER_LIST);
        overridePageTransition();
    }
}
