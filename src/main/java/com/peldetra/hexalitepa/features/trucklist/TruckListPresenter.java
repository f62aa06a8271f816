/*
 * Presenter contract the truck list screen calls for loading, searching, paging and selection.
 */
package com.peldetra.hexalitepa.features.trucklist;

public interface TruckListPresenter {

    void onTruckSelected(int position);
    void start();
    void stop();
    void loadMore();
    void search(String q);
}
