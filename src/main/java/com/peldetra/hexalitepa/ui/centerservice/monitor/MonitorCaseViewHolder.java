/*
 * Child-row holder for one monitored case; it only hands the row view to ChildViewHolder and
 * exposes a public binding field that its own code never assigns.
 */
package com.peldetra.hexalitepa.ui.centerservice.monitor;

import android.view.View;

import com.peldetra.hexalitepa.databinding.CaseMonitorItemBinding;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class MonitorCaseViewHolder extends ChildViewHolder {
    public CaseMonitorItemBinding binding;

    public MonitorCaseViewHolder(View itemView) {
        super(itemView);
    }
}
