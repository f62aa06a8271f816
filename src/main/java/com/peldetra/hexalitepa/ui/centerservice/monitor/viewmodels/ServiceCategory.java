/*
 * Groups monitored cases under one service category for display, read by Gson from the keys
 * categoryName, isExpendedByDefault, totalCases, cases and categoryId. totalCases is returned as
 * the server sent it, not counted from the cases list. isClick is a public flag that callers set
 * directly.
 */
package com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceCategory implements Serializable {
    @SerializedName("categoryName")
    private String serviceCategoryName;
    @SerializedName("isExpendedByDefault")
    private boolean isExpendedByDefault;
    @SerializedName("totalCases")
    private int totalCases;
    @SerializedName("cases")
    private ArrayList<MonitorCaseViewModel> cases;
    @SerializedName("categoryId")
    private int serviceCategoryId;

    public boolean isClick;

    public ServiceCategory() {
    }

    public ArrayList<MonitorCaseViewModel> getCases() {
        return cases;
    }

    public String getServiceCategoryName() {
        return serviceCategoryName;
    }

    public int getTotalCases() {
        return totalCases;
    }

    public boolean isExpendedByDefault() {
        return isExpendedByDefault;
    }
}
