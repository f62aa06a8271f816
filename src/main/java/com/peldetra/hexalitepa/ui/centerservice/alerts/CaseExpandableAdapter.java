/*
 * Feeds an ExpandableListView with service categories as groups and their cases as children. Both
 * come from a list the adapter keeps by reference, so a caller can refill that same list and then
 * call notifyDataSetChanged. Group rows show an up or down arrow from the category's isClick flag,
 * which onGroupExpanded and onGroupCollapsed keep in step with the list. They also show an alert
 * icon when any case in the category is an alert case. Child rows bind one case, paint its card
 * red when it is an alert case, and pass taps to the ChildClickCallback given at construction.
 */
package com.peldetra.hexalitepa.ui.centerservice.alerts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.core.content.ContextCompat;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.databinding.CaseCategoryBinding2;
import com.peldetra.hexalitepa.databinding.CaseMonitorItemBinding;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.MonitorCaseViewModel;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.ServiceCategory;

import java.util.ArrayList;
import java.util.List;

public class CaseExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Reassigned on every getGroupView call to the binding of the row being drawn, so between
     * calls it refers to no particular row; childBinding works the same way for children.
     */
    private CaseCategoryBinding2 categoryBinding;
    private CaseMonitorItemBinding childBinding;
    private ChildClickCallback childClick;
    /**
     * The caller's own list, not a copy; counts and rows read it live, so after changing it the
     * caller must call notifyDataSetChanged.
     */
    List<ServiceCategory> groups;

    public CaseExpandableAdapter(List<ServiceCategory> groups, ChildClickCallback childClick) {
        this.groups = groups;
        this.childClick = childClick;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Rows never go through this lookup; getChildView and getGroupView read straight from
        // groups.
        return null;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Every child gets id 0; hasStableIds returns false, so the list does not treat these ids
        // as identities.
        return 0;
    }


    /**
     * Returns true when any case in the group has caseId, compared ignoring case, and is an alert
     * case. The loop keeps going past a matching id that is not an alert. For example, with cases
     * "A1" (no alert) and "a1" (alert), asking for "A1" gives true. A null or empty case list
     * gives false. caseId itself must not be null, since equalsIgnoreCase is called on it.
     */
    private Boolean isChildMatchingAlert(int groupPosition, String caseId) {
        ArrayList<MonitorCaseViewModel> children = groups.get(groupPosition).getCases();
        Boolean flag = false;
        if (children != null && children.size() > 0) {
            for (int i=0; i<=children.size()-1; i++) {
                MonitorCaseViewModel viewModel = children.get(i);
                if (caseId.equalsIgnoreCase(viewModel.getCaseId()) && viewModel.isAlertCase()) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Stops at the first alert case; a null or empty case list gives false, which hides the
     * group's alert icon.
     */
    private Boolean hasAlertInGroup(int groupPosition) {
        ArrayList<MonitorCaseViewModel> children = groups.get(groupPosition).getCases();
        Boolean flag = false;
        if (children != null && children.size() > 0) {
            for (int i=0; i<=children.size()-1; i++) {
                MonitorCaseViewModel viewModel = children.get(i);
                if (viewModel.isAlertCase()) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A recycled row carries its binding in the view tag set below. A fresh row is inflated
        // without attaching, because the list attaches it itself.
        if (convertView == null) {
            childBinding = CaseMonitorItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            convertView = childBinding.getRoot();
        } else {
            childBinding = (CaseMonitorItemBinding) convertView.getTag();
        }
        // Assumes the group's case list is non-null and holds childPosition.
        MonitorCaseViewModel viewModel = groups.get(groupPosition).getCases().get(childPosition);
        childBinding.setViewModel(viewModel);
        // Stored so that the next recycle of this view gets its binding back in the else branch.
        convertView.setTag(childBinding);
        // A new listener on each bind, so a recycled row reports the case it now shows, not the
        // one it first held.
        convertView.setOnClickListener(new ChildClickListener(childClick, viewModel));

        final Boolean needAlert = isChildMatchingAlert(groupPosition, viewModel.getCaseId());

        // Alert cases get a highlighted card background
        childBinding.rootCard.setCardBackgroundColor(needAlert
            ? ContextCompat.getColor(convertView.getContext(), R.color.mdtp_red)
            : ContextCompat.getColor(convertView.getContext(), android.R.color.transparent)
        );

        // Values are pixels: 32 left and right, 16 bottom. They are set on each bind, so recycled
        // rows keep the same spacing.
        convertView.setPadding(32,0,32,16);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same non-null case list assumption as getChildView.
        return groups.get(groupPosition).getCases().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            categoryBinding = CaseCategoryBinding2.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            convertView = categoryBinding.getRoot();
        } else {
            categoryBinding = (CaseCategoryBinding2) convertView.getTag();
        }
        ServiceCategory serviceCategory = groups.get(groupPosition);
        categoryBinding.setViewModel(serviceCategory);
        convertView.setTag(categoryBinding);
        // isClick mirrors the expanded state: the up arrow shows while expanded, the down arrow
        // while collapsed.
        if (groups.get(groupPosition).isClick) {
            categoryBinding.caseCatArrow.setImageResource(R.drawable.ic_arrow_up);
        } else {
            categoryBinding.caseCatArrow.setImageResource(R.drawable.ic_arrow_down);
        }
        final Boolean needAlert = hasAlertInGroup(groupPosition);

        // GONE rather than INVISIBLE, so a category with no alerts leaves no empty gap for the
        // icon.
        categoryBinding.icAlertCase.setVisibility(needAlert
            ? View.VISIBLE
            : View.GONE
        );

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list treats children as not selectable; taps reach the click listener set on each
        // row in getChildView instead.
        return false;
    }

    /**
     * Receives the case of a tapped child row.
     */
    public interface ChildClickCallback {
        void onCaseClick(MonitorCaseViewModel monitorCaseViewModel);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Records the collapse in isClick and redraws, so getGroupView flips the arrow;
        // onGroupExpanded does the reverse.
        groups.get(groupPosition).isClick = false;
        notifyDataSetChanged();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        groups.get(groupPosition).isClick = true;
        notifyDataSetChanged();
    }


    /**
     * Captures the callback and the case at bind time; onClick hands that case to the callback,
     * which must not be null.
     */
    private class ChildClickListener implements View.OnClickListener {
        private ChildClickCallback childClick;
        private MonitorCaseViewModel vm;

        public ChildClickListener(ChildClickCallback onClickListener, MonitorCaseViewModel vm) {
            this.childClick = onClickListener;
            this.vm = vm;
        }

        @Override
        public void onClick(View view) {
            childClick.onCaseClick(vm);
        }
    }
}
