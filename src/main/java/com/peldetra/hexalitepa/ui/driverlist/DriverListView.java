/*
 * View contract for the driver list screen: loading from LoadingView, error display, the reject
 * reasons screen for a case, and the hosting Activity.
 */
package com.peldetra.hexalitepa.ui.driverlist;

import android.app.Activity;

import com.peldetra.hexalitepa.ui.common.LoadingView;
import com.peldetra.hexalitepa.ui.rejectCase.RefuseReason;

import java.util.List;

public interface DriverListView extends LoadingView {
    void showError(String error);

    void showErrorResId(int resId);

    void showRejectReasons(int caseId, List<RefuseReason> reasonList);

    Activity getActivity();
}
