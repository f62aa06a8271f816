/*
 * Group-row holder for the expandable case list; it only hands the row view to GroupViewHolder and
 * exposes a public binding field that its own code never assigns.
 */
package com.peldetra.hexalitepa.ui.centerservice.monitor;

import android.view.View;

import com.peldetra.hexalitepa.databinding.CaseCategoryBinding2;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class MonitorCaseGroupViewHolder extends GroupViewHolder {
    public CaseCategoryBinding2 binding;

    public MonitorCaseGroupViewHolder(View itemView) {
        super(itemView);
    }
}
