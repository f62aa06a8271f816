/*
 * Actions the reject-case screen hands to its presenter: cancelling, checking the chosen reason
 * against its comment, and submitting the rejection.
 */
package com.peldetra.hexalitepa.ui.driverRejectCase;

import com.peldetra.hexalitepa.ui.caseDetail.update.CaseUpdateRequest;
import com.peldetra.hexalitepa.ui.rejectCase.RefusalRequest;
import com.peldetra.hexalitepa.ui.rejectCase.RefuseReason;

public interface RejectCasePresenter {
    public void onCancel();
    public void submitReject(String loginName, CaseUpdateRequest caseUpdateRequest);
    public boolean validateReason(RefuseReason reason, RefusalRequest refusalRequest);
}
