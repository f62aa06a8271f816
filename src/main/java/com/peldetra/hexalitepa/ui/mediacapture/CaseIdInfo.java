/*
 * Gson-mapped holder of a case id and a record id. It has no setters, so the fields are filled by
 * deserialization and stay 0 when a key is absent.
 */
package com.peldetra.hexalitepa.ui.mediacapture;

import com.google.gson.annotations.SerializedName;

public class CaseIdInfo {

    @SerializedName("caseId")
    private int caseId;

    @SerializedName("id")
    private int id;

    public int getCaseId() {
        return caseId;
    }

    public int getId() {
        return id;
    }
}
