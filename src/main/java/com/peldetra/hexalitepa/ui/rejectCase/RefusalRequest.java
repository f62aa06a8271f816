/*
 * JSON body for a case refusal, serialized by Gson under the names refusalReasonId and
 * otherRefusalReason.
 */
package com.peldetra.hexalitepa.ui.rejectCase;

import com.google.gson.annotations.SerializedName;

public class RefusalRequest {
	@SerializedName("refusalReasonId")
	private int refusalReasonId;
	@SerializedName("otherRefusalReason")
	private String otherRefusalReason;

	/**
	 * Initialize new <code>RefusalRequest</code>.
	 */
	public RefusalRequest(int refusalReasonId, String comment) {
		super();
		this.refusalReasonId = refusalReasonId;
		// RejectCaseActivity passes null here, with id -1, when no reason is selected.
		this.otherRefusalReason = comment;
	}

	public String getOtherRefusalReason() {
		return otherRefusalReason;
	}
	public int getRefusalReasonId() {
		return refusalReasonId;
	}

}
