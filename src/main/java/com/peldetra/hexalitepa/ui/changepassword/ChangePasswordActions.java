/*
 * Steps the change-password screen drives: validateInputs, then submit only if validation passed.
 */
package com.peldetra.hexalitepa.ui.changepassword;

public interface ChangePasswordActions {
    boolean validateInputs();

    void submit();
}
