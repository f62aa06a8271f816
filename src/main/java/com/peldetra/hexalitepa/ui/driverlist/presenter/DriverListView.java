/*
 * Declares the calls a driver-list presenter makes on its screen: errors given as text or as a
 * string resource id, progress and loading indicators, exit, retry, confirm and assign-success
 * dialogs, opening a case's details, and access to the host Activity and Context.
 */
package com.peldetra.hexalitepa.ui.driverlist.presenter;

import android.app.Activity;
import android.content.Context;

import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.ui.common.LoadingView;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;

public interface DriverListView extends LoadingView {
    void showError(String message);

    void showErrorById(int messageId);

    void showExitDialog();

    void showRetryDialog(DriverViewModel driverModel);

    Activity getActivity();

    Context getContext();

    void dismissProgress();

    void showProgressDialog();

    void openCaseDetail(String caseStatus, CaseInformation caseInformation);

    void showAssignSuccessDialog(DriverViewModel driverModel);

    void dismissAssignSuccess();

    void showConfirmDialog(DriverViewModel driverModel, boolean isreAssign);
}
