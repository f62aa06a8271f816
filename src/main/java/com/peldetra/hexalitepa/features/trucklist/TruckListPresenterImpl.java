/*
 * Fetches pages of available trucks from TruckListApi into a list owned by the view, and reports
 * progress, errors and the empty state back through TruckListView. search resets the paging state,
 * cancels any pending call and requests page 0. loadMore requests the page held in page, as long
 * as the server has not marked the last page. isLoading lets only one request run at a time, and
 * page advances only after a successful response.
 */
package com.peldetra.hexalitepa.features.trucklist;

import android.util.Log;

import com.peldetra.hexalitepa.api.TruckListApi;
import com.peldetra.hexalitepa.data.TruckInfo;
import com.peldetra.hexalitepa.data.TruckPageResponse;
import com.peldetra.hexalitepa.util.AppPreferences;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TruckListPresenterImpl implements TruckListPresenter {
    private final TruckListApi service;
    private final TruckListView view;
    private Call<TruckPageResponse> getTrackListCall;
    private List<TruckInfo> trucks;
    /**
     * Next page to request; it starts at 0 and grows by one for each successful response.
     */
    private int page = 0;
    private String plateNumber = "";
    private boolean canLoadMore = true;
    /**
     * Set while a request is in flight, so repeated loadMore calls from scroll events start
     * nothing new.
     */
    private boolean isLoading = false;

    public TruckListPresenterImpl(TruckListApi service, TruckListView view, List<TruckInfo> trucks) {
        this.service = service;
        this.view = view;
        this.trucks = trucks;
    }

    private void updateEmptyState() {
        // A null list counts as non-empty here, so the no-truck label is hidden.
        if (trucks != null && trucks.isEmpty()) {
            view.showNoTruck();
        } else {
            view.hideNoTruck();
        }
    }

    private void loadTrucks(int pageNumber, String markNo) {
        if (!isLoading) {
            isLoading = true;
            // The login display name is sent as the first argument of every request.
            String displayName = AppPreferences.getLoginDisplayName(view.getContext());
            getTrackListCall = service.getAvailableTrucks(
                    displayName, Integer.toString(pageNumber), markNo);
            getTrackListCall.enqueue(new Callback<TruckPageResponse>() {
                @Override
                public void onResponse(Call<TruckPageResponse> call, Response<TruckPageResponse> response) {
                    isLoading = false;
                    view.hideProgress();
                    if (response.isSuccessful()) {

                        // Example: after search, page is 0; the first successful response makes it
                        // 1, so the next loadMore asks for page 1.
                        page = page + 1;
                        Log.v("trucklist", response.body().toString());
                        // The server's last flag decides whether loadMore may fetch again; once it
                        // is true, loadMore only hides the progress indicators.
                        canLoadMore = response.body().last == false;
                        trucks.addAll(response.body().trucks);
                        view.notifyDataChanged();
                    } else {
                        view.showServerError();
                        view.notifyDataChanged();
                    }
                    updateEmptyState();
                }

                @Override
                public void onFailure(Call<TruckPageResponse> call, Throwable t) {
                    // When search cancels an old call and enqueues a new one, the old call's
                    // failure is ignored here, so it does not clear isLoading or hide progress for
                    // the newer request.
                    if (call != getTrackListCall) {
                        return;
                    }
                    isLoading = false;
                    view.hideProgress();
                    if (!call.isCanceled()) {
                        view.showNetworkError();
                    }
                }
            });
        }

    }

    @Override
    public void onTruckSelected(int position) {
        if (trucks != null) {
            if (!trucks.isEmpty()) {
                // EventBus subscribers receive the selected TruckInfo object; this method does
                // nothing else.
                TruckInfo truck = trucks.get(position);
                EventBus.getDefault().post(truck);
            }
        }
    }

    @Override
    public void start() {
        plateNumber = "";
        // Starting is an unfiltered search from page 0.
        search("");
        view.showProgress();

    }

    @Override
    public void stop() {
        if (getTrackListCall != null) {
            getTrackListCall.cancel();
        }
    }

    @Override
    public void loadMore() {
        if (canLoadMore) {
            loadTrucks(page, plateNumber);
        } else {
            view.hideProgress();
        }
    }

    @Override
    public void search(String q) {
        page = 0;
        canLoadMore = true;
        // Clearing the shared list empties the adapter's data at once; the view is redrawn only
        // when the response arrives.
        trucks.clear();
        this.plateNumber = q;
        if (getTrackListCall != null) {
            getTrackListCall.cancel();
        }
        // The flag of the cancelled call is reset so that loadTrucks does not skip the new
        // request.
        isLoading = false;
        loadTrucks(page, q);
    }
}
