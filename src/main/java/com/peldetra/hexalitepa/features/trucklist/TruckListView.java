/*
 * Callbacks through which the truck list presenter drives the screen, including the Context it
 * needs to read preferences.
 */
package com.peldetra.hexalitepa.features.trucklist;

import android.content.Context;

public interface TruckListView {

    void showNoTruck();

    void hideNoTruck();

    void showServerError();

    void showNetworkError();

    void hideProgress();

    void notifyDataChanged();

    Context getContext();

    void showProgress();
}
