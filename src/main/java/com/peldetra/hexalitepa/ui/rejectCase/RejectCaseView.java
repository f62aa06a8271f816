/*
 * Callbacks the refusal presenter uses on its screen: loading state from LoadingView, errors,
 * snackbars, closing, and the Android context.
 */
package com.peldetra.hexalitepa.ui.rejectCase;

import android.app.Activity;
import android.content.Context;

import com.peldetra.hexalitepa.ui.common.LoadingView;

public interface RejectCaseView extends LoadingView {

	void showError(String error);

	void showErrorResource(int resourceId);

	void closeView();

	Activity getActivity();

	Context getContext();

	void showSnackbarResource(int resourceId);

	void closeWithSuccess();

}
