/*
 * Request body that pairs a case id with a provider fault type id. Both are set through setters
 * and stay 0 if a setter is never called.
 */
package com.peldetra.hexalitepa.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CaseFaultUpdate {
    @SerializedName(value = "caseId")
    @Expose
    private int caseId;

    @SerializedName(value = "providerFaultTypeId")
    @Expose
    private int providerFaultTypeId;

    public CaseFaultUpdate(){

    }

    public void setCaseId(int id){
        caseId = id;
    }

    public void setProviderFaultTypeId(int providerFaultTypeId){
        this.providerFaultTypeId = providerFaultTypeId;
    }
}
