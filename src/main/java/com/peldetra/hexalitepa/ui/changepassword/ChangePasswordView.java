/*
 * Callbacks the presenter uses to drive the screen: loading state, error messages, the Activity
 * and Context it needs, and success.
 */
package com.peldetra.hexalitepa.ui.changepassword;

import android.app.Activity;
import android.content.Context;

import com.peldetra.hexalitepa.ui.common.LoadingView;

public interface ChangePasswordView extends LoadingView {

    void showError(String message);

    Activity getActivity();

    Context getContext();


    void showErrorRes(int stringResId);

    void onChangeSuccess();
}
