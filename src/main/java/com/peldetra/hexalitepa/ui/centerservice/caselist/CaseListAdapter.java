/*
 * Shows case categories as expandable groups, with each category's cases as the child rows. It
 * reads from a category list that the caller owns and passes by reference, so changes made to that
 * list in place appear after notifyDataSetChanged. Group rows draw an arrow from each category's
 * isClick flag, which onGroupExpanded and onGroupCollapsed keep in step, and an alert icon when
 * any of the group's cases is flagged. Child rows bind one case, tint rows of pending-to-start
 * groups gray, and show an upload button whose label depends on the upload state. Row and button
 * taps go to the CaseClickListener.
 */
package com.peldetra.hexalitepa.ui.centerservice.caselist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.databinding.CaseCategoryBinding;
import com.peldetra.hexalitepa.databinding.CaseInfoBinding;
import com.peldetra.hexalitepa.data.CaseCategory;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;

import java.util.ArrayList;
import java.util.List;

public class CaseListAdapter extends BaseExpandableListAdapter {

    /**
     * This is the same list object that the fragment and presenter hold, so when the presenter
     * refills it the adapter sees the new data.
     */
    List<CaseCategory> categories;
    /**
     * Holds the binding of the row bound most recently; every getGroupView call overwrites it, so
     * it is only meaningful inside that call.
     */
    private CaseCategoryBinding categoryBinding;
    /**
     * Like categoryBinding, this is replaced on every getChildView call and is only valid within
     * it.
     */
    private CaseInfoBinding childBinding;
    private CaseClickListener childClick;

    public CaseListAdapter(List<CaseCategory> categories, CaseClickListener caseClickListener) {
        this.categories = categories;
        this.childClick = caseClickListener;
    }

    // get the case at the given position of the group
    private CaseResponse getCase(int groupPosition, int childPosition) {
        // Positions come from the list view and must be in range for the current list, or get
        // throws IndexOutOfBoundsException.
        return this.categories.get(groupPosition).getAssistanceCaseList().get(childPosition);
    }

    /**
     * Stops at the first flagged case, and a null or empty list gives false; for alert flags
     * [false, true, false] it returns true at i = 1.
     */
    private Boolean hasAlertCase(int groupPosition) {
        ArrayList<CaseResponse> caseList = this.categories.get(groupPosition).getAssistanceCaseList();
        if (caseList != null && caseList.size() > 0) {
            for (int i = 0; i <= caseList.size() - 1; i++) {
                if (caseList.get(i).getAlertCase()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onMediaClick(CaseResponse caseResponse, View v) {
        childClick.onMediaUploadRequested(caseResponse);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child rows read their case through getCase, not through this method.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row inflates a binding; a recycled row takes it back from the tag set below, so
        // the tag must always hold a CaseInfoBinding or the cast fails.
        if (convertView == null) {
            childBinding = CaseInfoBinding.inflateBinding(LayoutInflater.from(parent.getContext()), parent, false);
            convertView = childBinding.getRoot();
        } else {
            childBinding = (CaseInfoBinding) convertView.getTag();
        }
        final CaseResponse caseResponse = getCase(groupPosition, childPosition);
        childBinding.setCaseResponse(caseResponse);
        convertView.setTag(childBinding);
        // Set gray background for pending cases
        if (categories.get(groupPosition).getCategoryCode().equalsIgnoreCase(String.valueOf(CaseStatus.PENDING_TO_START))) {
            childBinding.content.setBackgroundColor(
                    parent.getContext().getResources().getColor(R.color.button_disabled_color));
        } else {
            childBinding.content.setBackgroundColor(
                    parent.getContext().getResources().getColor(R.color.white));
        }
        // A new listener is attached on every bind and captures this row's case, so a recycled
        // view never reports the case it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childClick.onCaseClick(caseResponse);
            }
        });

        childBinding.btnMediaUpload.setOnClickListener(v -> onMediaClick(caseResponse, v));

        // required and not failed before gives "complete upload"; required and failed before gives
        // "retry upload"; when no upload is required the button is hidden whatever the failure
        // history.
        if (caseResponse.isUploadRequired() && !caseResponse.hasUploadFailedBefore()) {
            childBinding.btnMediaUpload.setText(R.string.button_title_complete_upload);
            childBinding.btnMediaUpload.setVisibility(View.VISIBLE);
        } else if (caseResponse.isUploadRequired() && caseResponse.hasUploadFailedBefore()) {
            childBinding.btnMediaUpload.setText(R.string.button_title_retry_upload);
            childBinding.btnMediaUpload.setVisibility(View.VISIBLE);
        } else {
            childBinding.btnMediaUpload.setVisibility(View.GONE);
        }

        // View.setPadding takes raw pixels, so this inset does not scale with screen density.
        convertView.setPadding(18, 0, 18, 0);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.categories.get(groupPosition).getAssistanceCaseList().size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return this.categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        if (convertView == null) {
            categoryBinding = CaseCategoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            convertView = categoryBinding.getRoot();
        } else {
            categoryBinding = (CaseCategoryBinding) convertView.getTag();
        }

        CaseCategory category = categories.get(groupPosition);
        categoryBinding.setCaseCategory(category);
        convertView.setTag(categoryBinding);

        // isClick mirrors the expanded state, set by the expand and collapse hooks below and by
        // the fragment, and picks the arrow icon.
        if (category.isClick)
            categoryBinding.caseCatArrow.setImageResource(R.drawable.arrow_up);
        else
            categoryBinding.caseCatArrow.setImageResource(R.drawable.arrow_down);

        Boolean isAlertState = hasAlertCase(groupPosition);

        categoryBinding.icAlertCase.setVisibility(isAlertState ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; taps are handled by the click listener set on each row view
        // in getChildView.
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // The new state is stored on the category so the next getGroupView draws the arrow that
        // matches it.
        categories.get(groupPosition).isClick = false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        categories.get(groupPosition).isClick = true;
    }

    public interface CaseClickListener {
        void onCaseClick(CaseResponse caseResponse);

        void onMediaUploadRequested(CaseResponse caseResponse);
    }


}
