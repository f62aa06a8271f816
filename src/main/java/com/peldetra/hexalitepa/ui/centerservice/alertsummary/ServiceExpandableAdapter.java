/*
 * Feeds an ExpandableListView from AlertListItem groups. Only AlertSummaryGroup entries are shown
 * as expandable rows, and their DriverAlertSummaryModel children use a compact layout. The widget
 * takes the list's shape from getGroupCount and getChildrenCount, then binds rows through
 * getGroupView and getChildView, each reading data through getGroup and getChild. Rows keep a view
 * holder in their tag, so recycled views skip the lookups by id. setItems swaps the data and
 * notifies the widget, and a tap on a service row reaches the OnServiceClickListener passed in.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.core.content.ContextCompat;

import com.peldetra.hexalitepa.R;

import java.util.List;

public class ServiceExpandableAdapter extends BaseExpandableListAdapter {


    /**
     * Positions index straight into this list. getGroupCount calls size on it, so it must be
     * non-null.
     */
    List<AlertListItem> items;
    /**
     * onServiceClick calls this without a null check, so the constructor must receive a non-null
     * listener.
     */
    private OnServiceClickListener childClick;

    public ServiceExpandableAdapter(List<AlertListItem> items, OnServiceClickListener childClick) {

        this.items = items;
        this.childClick = childClick;
    }

    /**
     * Stores the new list reference, then makes the widget re-query the counts and rebind the
     * visible rows.
     */
    public void setItems(List<AlertListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Must equal the size of the summary group's items list, which getChild indexes. For
        // example, a count of 2 gives child positions 0 and 1.
        return items.get(groupPosition).getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        AlertListItem item = (AlertListItem) getGroup(groupPosition);
        // Only an AlertSummaryGroup has children here; any other item yields null.
        if (item instanceof AlertListItem.AlertSummaryGroup) {
            return ((AlertListItem.AlertSummaryGroup) item).getItems().get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Starts as the recycled view, so an item of another kind can hand it back.
        View result = convertView;
        AlertListItem item = (AlertListItem) getGroup(groupPosition);
        if (item instanceof AlertListItem.AlertSummaryGroup) {

            GroupViewHolder tag;
            // A recycled view is reused only when it was inflated by this method with a
            // GroupViewHolder tag.
            if (convertView == null || !(convertView.getTag() instanceof GroupViewHolder)) {
                tag = new GroupViewHolder();
                result = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_layout, parent, false);

                tag.setBadge(result.findViewById(R.id.badge));
                tag.setName(result.findViewById(R.id.text1));
                tag.setArrowIcon(result.findViewById(R.id.arrow));

                result.setTag(tag);
            } else {
                // result already holds convertView from its declaration, so only the holder needs
                // fetching.
                tag = (GroupViewHolder) convertView.getTag();
            }

            int count = item.getCount();
            // Converted to a String, because an int passed to setText would be read as a resource
            // id.
            tag.getBadge().setText("" + count);
            // Orange for a positive count, blue for zero. For example, 5 shows "5" on orange.
            // Setting it every time clears a recycled row's old colour.
            tag.getBadge().setBackground(count > 0 ? ContextCompat.getDrawable(result.getContext(), R.drawable.orange_rounded_bg) : ContextCompat.getDrawable(result.getContext(), R.drawable.rounded_blue_bg) );

            tag.getName().setText(item.getTitleResId());
            // Set on every bind, so the arrow follows isExpanded on recycled rows too.
            if (isExpanded) {
                tag.getArrowIcon().setImageResource(R.drawable.ic_arrow_180_dp);
            } else {
                tag.getArrowIcon().setImageResource(R.drawable.ic_arrow_360_dp);
            }
        } else if (result == null) {
            // When nothing can be recycled, an empty placeholder View is created, so the widget
            // still gets a non-null view for items it does not draw.
            result = new View(parent.getContext());
        }
        return result;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View result;

        Object child = getChild(groupPosition, childPosition);

        if (child instanceof DriverAlertSummaryModel) {
            CompactItemViewHolder tag;
            // A non-null recycled view is cast to CompactItemViewHolder without a check, which
            // relies on child rows only ever being inflated by this branch.
            if (convertView == null) {
                tag = new CompactItemViewHolder();

                result = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dispatcher_compact_summary, parent, false);

                tag.setEta(result.findViewById(R.id.eta));
                tag.setCaseNumber(result.findViewById(R.id.case_number));
                tag.setServiceType(result.findViewById(R.id.service_type));
                tag.setTime(result.findViewById(R.id.time));
                tag.setCategory(result.findViewById(R.id.category));

                result.setTag(tag);
            } else {
                tag = (CompactItemViewHolder) convertView.getTag();
                result = convertView;
            }
            DriverAlertSummaryModel driverAlertSummaryModel = (DriverAlertSummaryModel) child;
            tag.getEta().setText(driverAlertSummaryModel.getEta());
            tag.getCaseNumber().setText(driverAlertSummaryModel.getExternalCaseNumber());
            tag.getServiceType().setText(driverAlertSummaryModel.getServiceType());
            tag.getTime().setText(driverAlertSummaryModel.getTime());
            tag.getCategory().setText(driverAlertSummaryModel.getCategory());

            // Set again on each bind, so a recycled row reports the service it shows now.
            result.setOnClickListener(v -> onServiceClick(driverAlertSummaryModel, v));
        } else {
            // Any other child, such as the null from getChild, gets the recycled view back.
            result = convertView;
        }

        // Raw pixels: 18 px left and right.
        result.setPadding(18, 0, 18, 0);

        return result;
    }

    private void onServiceClick(DriverAlertSummaryModel driverAlertSummaryModel, View v) {
        childClick.onServiceClicked(driverAlertSummaryModel);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false leaves taps to each row's own click listener.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    /**
     * Receives the DriverAlertSummaryModel of the service row that was tapped.
     */
    public interface OnServiceClickListener {
        void onServiceClicked(DriverAlertSummaryModel driverAlertSummaryModel);
    }
}
