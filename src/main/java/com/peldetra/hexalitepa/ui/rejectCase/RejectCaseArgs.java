/*
 * Serializable value passed in the intent to the refusal screen: the case id and the reasons to
 * offer.
 */
package com.peldetra.hexalitepa.ui.rejectCase;

import java.io.Serializable;
import java.util.List;

public class RejectCaseArgs implements Serializable{
			
	private static final long serialVersionUID = 8920491474013959314L;
	
	/**
	 * Stored as an int, but the activity reads it into a long field.
	 */
	private int caseId;
	private List<RefuseReason> reasons;
	/**
	 * Initialize new <code>RejectCaseArgs</code>.
	 */
	public RejectCaseArgs(int caseId, List<RefuseReason> reasons) {
		super();
		this.caseId = caseId;
		this.reasons = reasons;
	}
	public int getCaseId() {
		return caseId;
	}
	public List<RefuseReason> getReasons() {
		return reasons;
	}	

}
