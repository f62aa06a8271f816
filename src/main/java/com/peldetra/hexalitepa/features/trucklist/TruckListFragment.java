/*
 * Shows a searchable, paged list of trucks and passes each tap to the presenter. The fragment owns
 * the views and a single ArrayList that it hands to both TruckAdapter and TruckListPresenterImpl.
 * The presenter fills or clears that list and then calls notifyDataChanged to redraw it. Typing in
 * the plate field, scrolling near the end and pull-to-refresh each call into the presenter, which
 * answers through the TruckListView methods implemented here. createContentView builds the adapter
 * before it creates and starts the presenter, and onDestroyView stops the presenter to cancel any
 * pending request.
 */
package com.peldetra.hexalitepa.features.trucklist;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.adapter.TruckAdapter;
import com.peldetra.hexalitepa.api.TruckListApi;
import com.peldetra.hexalitepa.baseui.BaseFragment;
import com.peldetra.hexalitepa.data.TruckInfo;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.RecyclerItemClickListener;
import com.peldetra.hexalitepa.view.SpacingItemDecoration;

import java.util.ArrayList;

public class TruckListFragment extends BaseFragment implements TruckListView {

    public SwipeRefreshLayout swipeRefreshLayout;

    public RecyclerView recyclerView;

    public TextView tvNoTruck;

    public EditText searchTruckEditText;

    private ProgressDialog progressDialog;
    private TruckAdapter adapter;
    private TruckListPresenter presenter;
    /**
     * Shared by reference with the adapter and the presenter, so it must stay the same instance; a
     * replacement list would leave the adapter showing the old one.
     */
    private ArrayList<TruckInfo> trucks = new ArrayList<>();
    /**
     * How close the last visible row may come to the end of the list before loadMore is triggered.
     */
    private int visibleThreshold = 2;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_truck_list, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swiperefreshlayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        tvNoTruck = view.findViewById(R.id.tv_no_truck);
        searchTruckEditText = view.findViewById(R.id.input_plate_number);
        // Each text change restarts the search from page 0, using the whole field contents as the
        // plate filter.
        searchTruckEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The adapter is created here around trucks, before the presenter that fills the same list
        // exists.
        setupViews(view);
        TruckListApi service = RestServiceFactory.create2(TruckListApi.class);
        presenter = new TruckListPresenterImpl(service, this, trucks);

        // start clears the list and requests page 0 with an empty filter.
        presenter.start();

        setTitleResource(R.string.assist_choose);
        setShowBack(true);

        return view;
    }

    private void setupViews(View view) {

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TruckAdapter(trucks);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), (view, position) -> onItemClicked(view, position)));
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.bg_dark_grey_with_ripple);
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, divider));
        // Pull-to-refresh asks for the next page through loadMore; it does not restart from page
        // 0.
        swipeRefreshLayout.setOnRefreshListener(() -> onRefresh());

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        // load the next page when the end of the list comes into view
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 20 items and row 18 the last visible, 20 <= 18 + 2 holds and a
                // load starts; repeated scroll events while a request is in flight are dropped by
                // the presenter's isLoading check.
                if (layoutManager.getItemCount() <= (layoutManager
                        .findLastVisibleItemPosition()
                        + visibleThreshold)) {
                    // The spinner is stopped by hideProgress, either when the response arrives or
                    // at once when the presenter has no more pages.
                    swipeRefreshLayout.setRefreshing(true);
                    presenter.loadMore();
                }
            }
        });


    }

    private void onItemClicked(View view, int position) {
        // position is the adapter position, which indexes the shared trucks list directly.
        presenter.onTruckSelected(position);
    }

    private void onRefresh() {
        presenter.loadMore();
    }

    @Override
    public void showNoTruck() {
        tvNoTruck.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoTruck() {
        tvNoTruck.setVisibility(View.GONE);
    }

    @Override
    protected void onPostStatusStart() {

    }

    @Override
    protected void onPostStatusComplete(boolean hasError, String string) {

    }

    @Override
    public void showServerError() {

        // Responses arrive asynchronously and the fragment may be detached by then, so the dialog
        // is shown only while a host activity exists.
        if (getHostActivity() != null) {

            MessageDialog.showMessage(getHostActivity(), MessageDialog.MessageType.ERROR, getString(R.string.server_error));
        }

    }

    @Override
    public void showNetworkError() {
        if (getHostActivity() != null) {

            MessageDialog.showMessage(getHostActivity(), MessageDialog.MessageType.ERROR, getString(R.string.network_error));

        }
    }

    @Override
    public void hideProgress() {
        // progressDialog is created by showProgress, which start calls right after enqueuing the
        // first request; Retrofit delivers the response later on the main thread.
        progressDialog.dismiss();
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showProgress() {

        // A new non-cancelable dialog is made on every call, so the user cannot dismiss it and it
        // stays up until hideProgress.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(
                getString(R.string.loading));
        progressDialog.show();
    }

    @Override
    public void onDestroyView() {
        // Cancelling the pending request here makes its onFailure see isCanceled, so no network
        // error is shown for a view that is going away.
        presenter.stop();
        super.onDestroyView();
    }
}
