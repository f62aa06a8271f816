/*
 * Lists the callbacks a presenter uses to drive the driver list screen, on top of the loading
 * methods inherited from LoadingView. DriverListFragment implements it, and its getContext and
 * getActivity requirements are met by Fragment's own methods.
 */
package com.peldetra.hexalitepa.ui.driverlist.assign;

import android.app.Activity;
import android.content.Context;

import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.ui.common.LoadingView;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;

public interface DriverListView extends LoadingView {

    /**
     * A blocking progress dialog, separate from the LoadingView loading methods.
     */
    void showProgress();

    void showCancelDialog();

    void dismissSuccessDialog();

    void dismissProgress();

    Context getContext();

    void refreshList();

    Activity getActivity();

    void showMessage(String message);

    void showDriverDialog(DriverViewModel driverViewModel);

    void showMessageById(int stringId);


    void navigateToCaseInformation(String curCaseStatus, CaseInformation caseInfo);

    void showAssignSuccessDialog(DriverViewModel driverViewModels);
    /**
     * reAssign chooses between a driver details dialog, which completes the case directly, and the
     * normal confirm dialog.
     */
    void confirmDriverSelection(DriverViewModel driverViewModel, boolean reAssign);
}
