/*
 * Contract for paging through the dispatch case list and cancelling its pending requests.
 */
package com.peldetra.hexalitepa.ui.centerservice.dispatchlist;

public interface DispatchPresenter {

    int getCurrentPage();

    boolean hasMoreContent();

    void loadCases(String role, int page);

    void closeConnection();
}
