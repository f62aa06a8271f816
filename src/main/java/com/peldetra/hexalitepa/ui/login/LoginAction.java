/*
 * Input check, then login request, run in that order by the login button.
 */
package com.peldetra.hexalitepa.ui.login;

public interface LoginAction {
    boolean validateInput();
    void performLogin();
}
