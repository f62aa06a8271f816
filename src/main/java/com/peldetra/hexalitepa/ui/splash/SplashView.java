/*
 * Callbacks the splash presenter uses to drive the screen: info, confirm, beta, rollback and error
 * dialogs, moves to the selector or an update link, the cancelled-case prompt, and queries for
 * context, session and login name.
 */
package com.peldetra.hexalitepa.ui.splash;

import android.content.Context;

import com.peldetra.hexalitepa.vo.IncidentCaseVO;

public interface SplashView {

    void showInfoDialog(String message, String cancelReason);

    void openSelector();

    void showBetaDialog(String downloadUrl, boolean forSelection, String errorMessage);

    void showNetworkError();

    void showVersionError();

    Context getContext();

    void showIncidentCase(IncidentCaseVO caseVO);

    void showRollbackDialog(String downloadUrl, boolean forRollback, String errorMessage);

    void openUpdateUrl(String downloadUrl);

    void showConfirmDialog(String message, String cancelReason);

    boolean isSessionValid();

    String getLoginDisplayName();

    void showUpdateFailure();
}
