/*
 * Groups assistance cases under one category for display. Gson fills categoryCode and totalCases
 * from JSON, and Java serialization lets the object be passed around. isClick is a public flag
 * that is also set through setIsClick.
 */
package com.peldetra.hexalitepa.data;

import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CaseCategory implements Serializable {
    private String categoryName;
    @SerializedName("categoryCode")
    private String categoryCode;
    /**
     * The JSON key totalCases maps to the field totalCase; if the key is missing, the field stays
     * 0.
     */
    @SerializedName("totalCases")
    private int totalCase;
    public boolean isClick;
    private ArrayList<CaseResponse> assistanceCaseList;
    private boolean isExpendedByDefault;

    public ArrayList<CaseResponse> getAssistanceCaseList() {
        return assistanceCaseList;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getTotalCase() {
        return totalCase;
    }

    /**
     * @return List is expended by default
     */
    public boolean isExpendedByDefault() {
        return isExpendedByDefault;
    }

    public void setIsClick(boolean isClick) {
        this.isClick = isClick;
    }
}
