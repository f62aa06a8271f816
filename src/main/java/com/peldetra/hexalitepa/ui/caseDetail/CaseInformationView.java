/*
 * Callbacks the case status presenter uses to drive its screen: loading state, the host activity,
 * error reports, photo upload for a step, and a refresh after a status change.
 */
package com.peldetra.hexalitepa.ui.caseDetail;

import android.app.Activity;

import com.peldetra.hexalitepa.api.AssistanceAction;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.ui.common.LoadingView;
import com.peldetra.hexalitepa.vo.CaseStatusVO;

import retrofit2.Response;

public interface CaseInformationView extends LoadingView {

    Activity getActivity();
    void showResponseError(Response<CaseStatusVO> response);

    void onUpdateFailed();

    /**
     * Receives the photo step that the presenter recorded for the action just saved.
     */
    void showPhotoUpload(CaseStatus caseUpdateType);
    void onStatusUpdated(AssistanceAction assistanceAction);

    void showLocationError();
}
