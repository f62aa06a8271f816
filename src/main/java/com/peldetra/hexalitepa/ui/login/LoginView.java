/*
 * Callbacks that LoginActivity provides to LoginPresenter, CaseRetrieveService and
 * CaseFileWriteTask, on top of LoadingView.
 */
package com.peldetra.hexalitepa.ui.login;

import android.content.Context;
import android.os.Bundle;

import com.peldetra.hexalitepa.ui.common.LoadingView;
import com.peldetra.hexalitepa.vo.LoginSession;

public interface LoginView extends LoadingView {

    void openPrivacyPolicy(Bundle bundle, LoginSession session);

    void navigateToContent();

    void showError(String msg);

    void showErrorRes(int msgRes);

    Context getContext();

    void setProgressMessageRes(int progressMessageRes);

    void showAlertRes(int alertMsgRes);

    void openChangePassword();
    void showBetaDialog(String changeLog, String urlDownload);

    /**
     * Called by CaseFileWriteTask once the case files are written.
     */
    void onLoginSuccess();
}
