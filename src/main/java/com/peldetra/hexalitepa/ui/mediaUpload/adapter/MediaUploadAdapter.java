/*
 * Feeds an ExpandableListView with upload progress rows: each MediaGroup becomes a header row, and
 * each of its MediaItem entries becomes a child row with a progress bar and a state icon. Group
 * and child views are inflated through data binding once and then reused through holder objects
 * stored in the view tag. Child rows read the item's upload state and progress to choose the bar's
 * drawable, maximum and fill. Each group view forces its group open, so the list behaves as a flat
 * sectioned list.
 */
package com.peldetra.hexalitepa.ui.mediaUpload.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.databinding.SectionHeaderBinding;
import com.peldetra.hexalitepa.databinding.UploadItemBinding;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaGroup;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaItem;

import java.util.List;

public class MediaUploadAdapter extends BaseExpandableListAdapter {
    /**
     * The constructor stores this list by reference, so changes to it appear on the next rebind.
     * It may be null, which the accessors treat as an empty list.
     */
    private List<MediaGroup> mMedia;

    public MediaUploadAdapter(List<MediaGroup> media) {
        this.mMedia = media;
    }

    @Override
    public MediaItem getChild(int groupPosition, int childPosititon) {
        // A null or empty list, or a group whose media list is null, yields null instead of a
        // child.
        if (mMedia != null && mMedia.size() > 0 && mMedia.get(groupPosition).getMedia() != null) {
            return this.mMedia.get(groupPosition).getMedia().get(childPosititon);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group reports id 0. Because hasStableIds returns false, the list does
        // not rely on these ids.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final MediaItem child = getChild(groupPosition, childPosition);

        UploadItemBinding uploadItemBinding;
        ChildHolder childHolder;
        // A new row is inflated only when no recycled view is supplied. Recycled views carry their
        // ChildHolder in the tag set further down.
        if (convertView == null) {
            uploadItemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_media_upload_child, null, false);
            convertView = uploadItemBinding.getRoot();
            childHolder = new ChildHolder();
            childHolder.binding = uploadItemBinding;
        } else
            childHolder = (ChildHolder) convertView.getTag();

        Drawable drawable = stateDrawable(parent.getContext(), child.getUploadState());

        childHolder.binding.setViewModel(child);

        // Completed items show a full bar, with max and progress both set to 1, plus a check mark.
        // Other states scale the bar to 100 units per path, so progress holds the sum of per-path
        // percentages: 3 paths give a max of 300, and a progress of 150 fills half the bar.
        if (MediaItem.UploadState.COMPLETED.equals(child.getUploadState())) {
            childHolder.binding.pgMediaUpload.setMax(1);
            childHolder.binding.pgMediaUpload.setProgress(1);
            childHolder.binding.imgUploadState.setImageResource(R.drawable.ic_check);
        } else {
            childHolder.binding.pgMediaUpload.setMax(child.getPaths().size() * 100);
            childHolder.binding.pgMediaUpload.setProgress(child.getProgress());
            childHolder.binding.imgUploadState.setImageResource(android.R.color.transparent);
        }

        childHolder.binding.pgMediaUpload.setProgressDrawable(drawable);

        // The tag is set on every bind, not just on inflation, so the holder is still reachable
        // the next time this view is recycled.
        convertView.setTag(childHolder);

        return convertView;
    }

    /**
     * COMPLETED and FAILED each get their own progress drawable; UPLOADING and START fall through
     * to the default one.
     */
    private Drawable stateDrawable(Context context, MediaItem.UploadState status) {
        switch (status) {
            case COMPLETED:
                return ContextCompat.getDrawable(context, R.drawable.pb_states_completed);
            case FAILED:
                return ContextCompat.getDrawable(context, R.drawable.pb_states_failed);
            default:
                return ContextCompat.getDrawable(context, R.drawable.pb_states);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same guards as getChild: no list, an empty list or a null media list gives zero
        // children.
        if (mMedia != null && mMedia.size() > 0 && mMedia.get(groupPosition).getMedia() != null) {
            return this.mMedia.get(groupPosition).getMedia().size();
        }
        return 0;
    }

    @Override
    public MediaGroup getGroup(int groupPosition) {
        if (mMedia != null && mMedia.size() > 0) {
            return this.mMedia.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        // A null list reports zero groups, so an adapter built with null shows nothing.
        if (mMedia != null && mMedia.size() > 0) {
            return this.mMedia.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final MediaGroup mediaGroup = getGroup(groupPosition);
        GroupHolder groupHolder;

        SectionHeaderBinding sectionHeaderBinding;
        // Only the divider and the header text are kept in the holder, since they are the only
        // parts updated on each bind.
        if (convertView == null) {
            sectionHeaderBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_media_upload_group, null, false);

            convertView = sectionHeaderBinding.getRoot();
            groupHolder = new GroupHolder();
            groupHolder.divider = sectionHeaderBinding.divider;
            groupHolder.header = sectionHeaderBinding.tvHeader;
        } else
            groupHolder = (GroupHolder) convertView.getTag();

        // The first section has no divider above it; each later section shows one to separate it
        // from the previous group's children.
        groupHolder.divider.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        groupHolder.header.setText(mediaGroup.getHeader());
        convertView.setTag(groupHolder);
        // Groups are always shown expanded
        ExpandableListView eLV = (ExpandableListView) parent;
        // The cast above assumes this adapter is attached directly to an ExpandableListView.
        // Expanding on each bind also reopens a collapsed group the next time its header is bound.
        eLV.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected, so they act only as status displays.
        return false;
    }

    /**
     * Holds the whole binding so getChildView can set the view model and reach the progress bar
     * and state image without new lookups.
     */
    static class ChildHolder {
        UploadItemBinding binding;
    }

    static class GroupHolder {
        TextView header;
        View divider;
    }
}
