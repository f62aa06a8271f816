/*
 * Feeds an Android ExpandableListView from a list of AlertListItem groups. Only AlertItemsGroup
 * entries get a header row, and only DispatcherAlertSummaryModel children get detail rows. The
 * widget learns the list's shape from getGroupCount and getChildrenCount, then calls getGroupView
 * and getChildView for each visible row; both read their data through getGroup and getChild. Each
 * inflated row keeps a view holder in its tag, so its views are looked up by id only once.
 * setItems replaces the data, and a tap on a child row goes to the OnCaseClickListener given to
 * the constructor.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.core.content.ContextCompat;

import com.peldetra.hexalitepa.R;

import java.util.List;

public class CaseExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Every lookup below reads this list, and positions index straight into it. getGroupCount
     * calls size on it, so it must not be null once the widget queries the adapter.
     */
    List<AlertListItem> items;
    /**
     * May be null; onCaseClick checks for that before forwarding a tap.
     */
    private OnCaseClickListener childClick;

    public CaseExpandableAdapter(List<AlertListItem> items, OnCaseClickListener childClick) {
        this.items = items;
        this.childClick = childClick;
    }

    /**
     * Stores the new list reference without copying it, then makes the widget re-query the counts
     * and rebind the visible rows.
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
        // The child count comes from the item's own count, and getChild indexes the group's items
        // list with positions below it, so the two must agree. For example, a count of 3 leads to
        // getChild calls for positions 0, 1 and 2.
        return items.get(groupPosition).getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        AlertListItem item = (AlertListItem) getGroup(groupPosition);
        // Only an AlertItemsGroup carries child models here. Any other item yields null, and
        // getChildView then binds nothing.
        if (item instanceof AlertListItem.AlertItemsGroup) {
            return ((AlertListItem.AlertItemsGroup) item).getItems().get(childPosition);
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
        View result = convertView;
        AlertListItem item = (AlertListItem) getGroup(groupPosition);
        if (item instanceof AlertListItem.AlertItemsGroup) {

            GroupViewHolder tag;
            // A non-null recycled view is cast to GroupViewHolder without a type check, which
            // relies on every group row having been inflated by this branch.
            if (convertView == null) {
                tag = new GroupViewHolder();
               result = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_layout, parent, false);

                tag.setBadge(result.findViewById(R.id.badge));
                tag.setName(result.findViewById(R.id.text1));
                tag.setArrowIcon(result.findViewById(R.id.arrow));
                result.setTag(tag);
            } else {
                tag = (GroupViewHolder) convertView.getTag();
            }

            int count = item.getCount();
            // The count is turned into a String first, because an int passed to setText would be
            // read as a string resource id.
            tag.getBadge().setText("" + count);
            // Both branches set a background, so a recycled badge never keeps its previous group's
            // colour. For example, a count of 4 shows "4" on orange, and a count of 0 shows "0" on
            // blue.
            tag.getBadge().setBackground(count > 0 ? ContextCompat.getDrawable(result.getContext(), R.drawable.orange_rounded_bg) : ContextCompat.getDrawable(result.getContext(), R.drawable.rounded_blue_bg) );

            tag.getName().setText(item.getTitleResId());
            // The arrow is set on every bind, so a recycled row follows the current expansion
            // state.
            if (isExpanded) {
                tag.getArrowIcon().setImageResource(R.drawable.ic_arrow_180_dp);
            } else {
                tag.getArrowIcon().setImageResource(R.drawable.ic_arrow_360_dp);
            }
        } else {
            result = convertView;
        }
        return result;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View result ;
        Object child = getChild(groupPosition, childPosition);
        if (child instanceof DispatcherAlertSummaryModel) {
            ItemViewHolder tag;
            if (convertView == null) {
                tag = new ItemViewHolder();
                result = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dispatcher_alert_summary, parent, false);

                tag.setDriverName(result.findViewById(R.id.driver_name));
                tag.setCaseNumber(result.findViewById(R.id.case_number));
                tag.setServiceType(result.findViewById(R.id.service_type));
                tag.setFault(result.findViewById(R.id.fault));
                tag.setTime(result.findViewById(R.id.time));
                tag.setStatus(result.findViewById(R.id.status));
                tag.setCategory(result.findViewById(R.id.category));

                result.setTag(tag);
            } else {
                result = convertView;
                tag = (ItemViewHolder) result.getTag();

            }
            DispatcherAlertSummaryModel dispatcherAlertSummaryModel = (DispatcherAlertSummaryModel) child;
            tag.getDriverName().setText(dispatcherAlertSummaryModel.getDriverName());
            tag.getCaseNumber().setText(dispatcherAlertSummaryModel.getExternalCaseNumber());
            tag.getServiceType().setText(dispatcherAlertSummaryModel.getServiceType());
            tag.getFault().setText(dispatcherAlertSummaryModel.getFault());
            tag.getTime().setText(dispatcherAlertSummaryModel.getTime());
            tag.getStatus().setText(dispatcherAlertSummaryModel.getStatus());
            tag.getCategory().setText(dispatcherAlertSummaryModel.getCategory());

            // The listener is set again on each bind, so a recycled row reports the model it shows
            // now rather than the one it showed before.
            result.setOnClickListener(v -> onCaseClick(dispatcherAlertSummaryModel, v));
        } else {
            result = convertView;
        }
        // setPadding takes raw pixels, so this is 18 px left and right, applied on the return path
        // as well.
        result.setPadding(18, 0, 18, 0);
        return result;
    }

    private void onCaseClick(DispatcherAlertSummaryModel dispatcherAlertSummaryModel, View v) {
        if (childClick != null) {
            childClick.onCaseClicked(dispatcherAlertSummaryModel);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps the list from treating children as selectable. Taps are handled by
        // each row's own click listener instead.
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
     * Receives the DispatcherAlertSummaryModel of the child row that was tapped.
     */
    public interface OnCaseClickListener {
        void onCaseClicked(DispatcherAlertSummaryModel dispatcherAlertSummaryModel);
    }
}
