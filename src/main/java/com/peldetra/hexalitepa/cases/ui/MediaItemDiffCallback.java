/*
 * Diffs media items by name for identity and by their path lists for contents, handling null path
 * lists before any comparison.
 */
package com.peldetra.hexalitepa.cases.ui;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaItem;

import java.util.Objects;

public class MediaItemDiffCallback extends DiffUtil.ItemCallback<MediaItem> {

    @Override
    public boolean areContentsTheSame(@NonNull MediaItem oldItem, @NonNull MediaItem newItem) {
        // Without old paths, this falls back to name equality, and new paths count as a change.
        // A null old name throws.
        if (oldItem.getPaths() == null) {
            return oldItem.getName().equals(newItem.getName()) && newItem.getPaths() == null;
        } else if (newItem.getPaths() == null) {
            return false;
        } else if (oldItem.getPaths().size() != newItem.getPaths().size()) {
            return false;
        } else {
            // Both branches give the same result for non-null lists; java.util.Objects exists only
            // from API 19.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return Objects.equals(oldItem.getPaths(), newItem.getPaths());
            } else {
                return oldItem.getPaths().equals(newItem.getPaths());
            }
        }

    }

    @Override
    public boolean areItemsTheSame(@NonNull MediaItem oldItem, @NonNull MediaItem newItem) {
        // A null old name throws NullPointerException; a null new name counts as a different item.
        return oldItem.getName().equals(newItem.getName());
    }
}
