/*
 * Contract the reason-list screen implements so ReasonListPresenter can drive loading state,
 * errors, messages and the loaded reasons, and obtain a Context to start activities.
 */
package com.peldetra.hexalitepa.ui.caseDetail.reasonList;

import android.content.Context;

import androidx.annotation.StringRes;

import com.peldetra.hexalitepa.ui.common.LoadingView;
import com.peldetra.hexalitepa.ui.rejectCase.RefuseReason;

import java.util.List;

public interface ReasonListView extends LoadingView {

  Context getContext();

  void showErrorResource(@StringRes int resId);

  void showMessage(String message);

  void showReasons(int caseId, List<RefuseReason> body);
}
