/*
 * Gson body with accepted document ids and an acceptance flag; both stay null until set, and by
 * default Gson leaves null fields out of the JSON.
 */
package com.peldetra.hexalitepa.ui.login;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PolicyAcceptance {

    @SerializedName("documentIdList")
    private List<Integer> documentIdList = null;

    @SerializedName("userAccepted")
    private Boolean userAccepted;

    public void setDocumentIdList(List<Integer> documentIdList) {
        this.documentIdList = documentIdList;
    }

    public void setUserAccepted(Boolean userAccepted) {
        this.userAccepted = userAccepted;
    }
}
