/*
 * Feeds a single ExpandableListView with three kinds of AlertListItem: section headers, groups of
 * DispatcherAlertSummaryModel cases and groups of DriverAlertSummaryModel services. getGroupView
 * and getChildView choose a layout from the runtime type of the item or child. A recycled view is
 * reused only when its tag holds the matching view holder, so a row inflated for one kind is not
 * bound as another. Headers report no children, so they appear as flat rows with a title and a
 * count. Data comes in through the constructor or setItems, and a tap on a child goes to the
 * listener's case or service callback, chosen by the model's type.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.core.content.ContextCompat;

import com.peldetra.hexalitepa.R;

import java.util.List;

public class CombinedExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Positions index straight into this list. setItems replaces the reference without copying the
     * list.
     */
    List<AlertListItem> items;
    /**
     * May be null; onCaseClick and onServiceClick both check for that before calling it.
     */
    private OnChildClickListener childClick;

    public CombinedExpandableAdapter(List<AlertListItem> items, OnChildClickListener childClick) {

        this.items = items;
        this.childClick = childClick;
    }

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
    public int getGroupTypeCount() {
        // Two group view types are declared, but getGroupType keeps the base class answer. The tag
        // checks in getGroupView, not the type, decide whether a recycled view can be reused.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return super.getGroupType(groupPosition);
    }

    /**
     * This count doubles as the child count. It must not exceed the size of the group's items
     * list, or getChild indexes past its end. A section header has no children of its own.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        AlertListItem item = items.get(groupPosition);
        return item instanceof AlertListItem.AlertHeaderItem ? 0 : item.getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Case groups and summary groups both keep their children in getItems. Any other item
        // yields null, but headers are never asked for children, since their count is 0.
        AlertListItem item = items.get(groupPosition);
        if (item instanceof AlertListItem.AlertItemsGroup) {
            return ((AlertListItem.AlertItemsGroup) item).getItems().get(childPosition);
        } else if (item instanceof AlertListItem.AlertSummaryGroup) {
            return ((AlertListItem.AlertSummaryGroup) item).getItems().get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within a group only, so children of different groups share ids.
        // hasStableIds returns false accordingly.
        return childPosition;
    }

    @Override
    public int getChildTypeCount() {
        // The two child view types match the two row layouts, full case and compact. As with
        // groups, getChildType defers to the base class, and the tag checks in getChildView decide
        // whether a view can be reused.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return super.getChildType(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View result;
        AlertListItem item = (AlertListItem) getGroup(groupPosition);
        // A header uses the section layout, which has a title and a count badge but no arrow and
        // no colour change.
        if (item instanceof AlertListItem.AlertHeaderItem) {

            SectionViewHolder tag;

            // A group row handed back by the list has a GroupViewHolder tag, so it fails this
            // check and a fresh section view is inflated instead of being cast wrongly.
            if (convertView == null || !(convertView.getTag() instanceof SectionViewHolder)) {

                tag = new SectionViewHolder();
                result = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_header, parent, false);
                tag.setTitle(result.findViewById(R.id.title));
                tag.setBadge(result.findViewById(R.id.badge));
                result.setTag(tag);
            } else {
                result = convertView;
                tag = (SectionViewHolder) convertView.getTag();
            }

            tag.getTitle().setText(item.getTitleResId());
            int count = item.getCount();

            // The count is converted to a String, because an int passed to setText would be taken
            // as a resource id.
            tag.getBadge().setText("" + count);

        } else if (item instanceof AlertListItem.AlertItemsGroup || item instanceof AlertListItem.AlertSummaryGroup) {

            // Case groups and service groups share one group layout; only their children differ.
            GroupViewHolder tag;

            // A recycled section header fails this check and is replaced, which keeps its
            // SectionViewHolder from being cast to GroupViewHolder.
            if (convertView == null || !(convertView.getTag() instanceof GroupViewHolder)) {

                tag = new GroupViewHolder();
                result = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_layout, parent, false);

                tag.setBadge(result.findViewById(R.id.badge));
                tag.setName(result.findViewById(R.id.text1));
                tag.setArrowIcon(result.findViewById(R.id.arrow));

                result.setTag(tag);
            } else {
                result = convertView;
                tag = (GroupViewHolder) result.getTag();
            }

            int count = item.getCount();
            tag.getBadge().setText("" + count);
            // A positive count gets the orange background and zero gets the blue one. For example,
            // 2 shows "2" on orange. Setting the background in both cases clears the colour left
            // from a recycled row.
            tag.getBadge().setBackground(count > 0 ? ContextCompat.getDrawable(result.getContext(), R.drawable.orange_rounded_bg) : ContextCompat.getDrawable(result.getContext(), R.drawable.rounded_blue_bg) );

            tag.getName().setText(item.getTitleResId());
            // The arrow is set on every bind, so it matches isExpanded even on a recycled row.
            if (isExpanded) {
                tag.getArrowIcon().setImageResource(R.drawable.ic_arrow_180_dp);
            } else {
                tag.getArrowIcon().setImageResource(R.drawable.ic_arrow_360_dp);
            }
        } else {
            // Any other item type is not drawn here, and the recycled view is returned unchanged.
            result = convertView;
        }
        return result;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View result;

        Object child = getChild(groupPosition, childPosition);

        // The child's runtime type picks the row. A DispatcherAlertSummaryModel gets the full case
        // row. A DriverAlertSummaryModel gets a compact row without driver name, fault or status.
        if (child instanceof DispatcherAlertSummaryModel) {
            ItemViewHolder tag;
            // The list may hand back a compact row here, so the tag type is checked before casting
            // to ItemViewHolder.
            if (convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
                tag = new ItemViewHolder();
               result = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dispatcher_alert_summary, parent, false);

                // This binding also fills the eta field, so the case layout must contain a view
                // with the eta id, or the later setText call fails.
                tag.setEta(result.findViewById(R.id.eta));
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
                tag = (ItemViewHolder) convertView.getTag();
            }

            DispatcherAlertSummaryModel dispatcherAlertSummaryModel = (DispatcherAlertSummaryModel) child;
            tag.getEta().setText(dispatcherAlertSummaryModel.getEta());
            tag.getDriverName().setText(dispatcherAlertSummaryModel.getDriverName());
            tag.getCaseNumber().setText(dispatcherAlertSummaryModel.getExternalCaseNumber());
            tag.getServiceType().setText(dispatcherAlertSummaryModel.getServiceType());
            tag.getFault().setText(dispatcherAlertSummaryModel.getFault());
            tag.getTime().setText(dispatcherAlertSummaryModel.getTime());
            tag.getStatus().setText(dispatcherAlertSummaryModel.getStatus());

            tag.getCategory().setText(dispatcherAlertSummaryModel.getCategory());

            // Set again on each bind, so the recycled row reports the case it shows now.
            result.setOnClickListener(v -> onCaseClick(dispatcherAlertSummaryModel, v));
        } else if (child instanceof DriverAlertSummaryModel) {
            CompactItemViewHolder tag;

            // Likewise, a recycled case row is not reused as a compact row, because its tag is an
            // ItemViewHolder.
            if (convertView == null || !(convertView.getTag() instanceof CompactItemViewHolder)) {
                tag = new CompactItemViewHolder();
              result = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dispatcher_compact_summary, parent, false);

                tag.setEta(result.findViewById(R.id.eta));
                tag.setCaseNumber(result.findViewById(R.id.case_number));
                tag.setServiceType(result.findViewById(R.id.service_type));
                tag.setTime(result.findViewById(R.id.time));
                tag.setCategory(result.findViewById(R.id.category));

                result.setTag(tag);
            } else {
                result = convertView;
                tag = (CompactItemViewHolder) result.getTag();
            }
            DriverAlertSummaryModel driverAlertSummaryModel = (DriverAlertSummaryModel) child;
            tag.getEta().setText(driverAlertSummaryModel.getEta());
            tag.getCaseNumber().setText(driverAlertSummaryModel.getExternalCaseNumber());
            tag.getServiceType().setText(driverAlertSummaryModel.getServiceType());
            tag.getTime().setText(driverAlertSummaryModel.getTime());
            tag.getCategory().setText(driverAlertSummaryModel.getCategory());

            // Service rows report through onServiceClicked, and case rows through onCaseClicked.
            result.setOnClickListener(v -> onServiceClick(driverAlertSummaryModel, v));
        } else {
            // Any other child returns the recycled view unchanged.
            result = convertView;
        }

        // Padding is in raw pixels: 18 px left and right.
        result.setPadding(18, 0, 18, 0);

        return result;
    }

    private void onCaseClick(DispatcherAlertSummaryModel dispatcherAlertSummaryModel, View v) {
        if (childClick != null) {
            childClick.onCaseClicked(dispatcherAlertSummaryModel);
        }
    }

    private void onServiceClick(DriverAlertSummaryModel driverAlertSummaryModel, View v) {
        if (childClick != null) {
            childClick.onServiceClicked(driverAlertSummaryModel);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false leaves taps to the row click listeners set in getChildView.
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
     * Callers implement both methods, and each tap reaches exactly one of them, chosen by the type
     * of the child's model.
     */
    public interface OnChildClickListener {
        void onServiceClicked(DriverAlertSummaryModel driverAlertSummaryModel);

        void onCaseClicked(DispatcherAlertSummaryModel dispatcherAlertSummaryModel);
    }
}
