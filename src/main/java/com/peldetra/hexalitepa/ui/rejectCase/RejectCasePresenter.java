/*
 * Operations the refusal screen calls: cancel, validate a request against its chosen reason, and
 * submit it for a case.
 */
package com.peldetra.hexalitepa.ui.rejectCase;

public interface RejectCasePresenter {

	void cancel();

	void submitRefusal(String token,long caseId, RefusalRequest request);

	boolean validateRefusal(RefuseReason reason, RefusalRequest request);

}
