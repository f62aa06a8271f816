/*
 * Diffs image tiles by their thumbnail string and view type.
 */
package com.peldetra.hexalitepa.cases.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

class ImageDiffCallback extends DiffUtil.ItemCallback<ImageModel> {

    @Override
    public boolean areContentsTheSame(@NonNull ImageModel oldItem, @NonNull ImageModel newItem) {
        // A null old thumbnail or view type throws NullPointerException.
        return oldItem.getThumbnailDrawable().equals(newItem.getThumbnailDrawable()) && oldItem.getImageViewType()
                .equals(newItem.getImageViewType());
    }

    @Override
    public boolean areItemsTheSame(@NonNull ImageModel oldItem, @NonNull ImageModel newItem) {
        // Identity uses the same test as contents, so a tile whose thumbnail or type changes is
        // treated as a removal plus an insertion, not as an update.
        return areContentsTheSame(oldItem, newItem);
    }

}
