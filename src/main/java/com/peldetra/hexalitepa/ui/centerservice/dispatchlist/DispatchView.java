/*
 * Callbacks the dispatch presenter uses to drive the case list screen: loading and refresh
 * indicators, clearing and appending cases, showing errors, reporting the total count, opening the
 * driver list, and supplying a Context for network callbacks.
 */
package com.peldetra.hexalitepa.ui.centerservice.dispatchlist;

import android.content.Context;

import com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels.CaseToDispatchViewModel;
import com.peldetra.hexalitepa.ui.common.LoadingView;

import java.util.List;

public interface DispatchView extends LoadingView {
    void showCases(List<CaseToDispatchViewModel> cases);
    void stopRefreshing();
    void showError(String message);
    void showErrorResource(int resId);
    void startRefreshing();
    void notifyListener(int count);
    void openDriverList(CaseToDispatchViewModel caseViewModel);
    Context getContext();
    void clearList();
}
