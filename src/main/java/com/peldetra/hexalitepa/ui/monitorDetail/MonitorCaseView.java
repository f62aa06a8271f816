/*
 * Callback contract between MonitorCasePresenter and its screen, adding error, validation,
 * reassign and case-detail callbacks plus a context to the loading methods.
 */
package com.peldetra.hexalitepa.ui.monitorDetail;

import android.content.Context;

import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.ui.common.LoadingView;

public interface MonitorCaseView extends LoadingView {
    void showError(String message);

    void showErrorById(int errorByID);

    void showValidationError();

    Context getContext();

    void onReassignSuccess();

    void showCaseDetail(CaseResponse response);
}
