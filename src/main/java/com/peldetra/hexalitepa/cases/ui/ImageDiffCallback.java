package com.peldetra.hexalitepa.cases.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.h;

class ImageDiffCallback extends h.d_2<ImageModel> {

    @Override
    public boolean a(@NonNull ImageModel oldItem, @NonNull ImageModel newItem) {
        // Items match on the same thumbnail and the same view type. The old item's thumbnail must
        // be non-null or equals throws.
        return oldItem.getThumbnailDrawable().equals(newItem.getThumbnailDrawable()) && oldItem.getImageViewType()
                .equals(newItem.getImageViewType());
    }

    @Override
    public boolean b(@NonNull ImageModel oldItem, @NonNull ImageModel newItem) {
        return false;
    }

}
