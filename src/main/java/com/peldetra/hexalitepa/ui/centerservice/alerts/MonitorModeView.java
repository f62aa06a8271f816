/*
 * Screen-side callbacks the presenter drives: errors as text or string resource, the host
 * activity, default group expansion and the total case count.
 */
package com.peldetra.hexalitepa.ui.centerservice.alerts;

import android.app.Activity;

import com.peldetra.hexalitepa.ui.common.LoadingView;

public interface MonitorModeView extends LoadingView {
    void showError(String message);
    void showErrorRes(int resId);
    Activity getHostActivity();
    void expandGroups();
    void reportCaseCount(int caseCount);
}
