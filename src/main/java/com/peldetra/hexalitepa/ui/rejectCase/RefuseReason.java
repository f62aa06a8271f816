/*
 * One refusal reason read from the refuse-reasons endpoint: id, display text, and a flag for a
 * required comment.
 */
package com.peldetra.hexalitepa.ui.rejectCase;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RefuseReason implements Serializable{
	private static final long serialVersionUID = -7732564590339341984L;
	
	@SerializedName("id")
	private int id;
	@SerializedName("value")
	private String value;
	@SerializedName("requiredReason")
	private boolean requiredReason;
	
	public int getId() {
		return id;
	}	
	public String getValue() {
		return value;
	}	
	/**
	 * When true, the reject screen shows the comment field and will not submit an empty comment.
	 */
	public boolean isRequiredReason() {
		return requiredReason;
	}	

}
