/*
 * Launch actions the splash screen hands to its presenter.
 */
package com.peldetra.hexalitepa.ui.splash;

public interface SplashPresenter {
    void startSession();

    void continueLaunch();

    void handleDialogAction(String cancelReason);
}
