/*
 * Gson-mapped case status holding a case id and status text; only the text has a getter.
 */
package com.peldetra.hexalitepa.vo;

import com.google.gson.annotations.SerializedName;

public class CaseStatusVO extends BaseValueObject {

    @SerializedName("caseId")
    private int caseId;

    @SerializedName("caseStatus")
    private String textCaseStatus;

    public CaseStatusVO() {
    }

    public String getTextCaseStatus() {
        return textCaseStatus;
    }
}
