package com.peldetra.hexalitepa.cases.ui;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

/**
 * Compares categories by id, and by the content of their image lists.
 */
public class CategoryDiffCallback extends DiffUtil.ItemCallback<CategoryModel> {

    @Override
    public boolean areContentsTheSame(@NonNull CategoryModel oldItem, @NonNull CategoryModel newItem) {
        // An old item without images matches only a new item without images and the same id.
        // For example, ids 3 and 3 differ if the new item has images.
        if (oldItem.getListImages() == null) {
            return newItem.getListImages() == null && oldItem.getCategoryId() == newItem.getCategoryId();
        } else if (newItem.getListImages() == null) {
            return false;
        } else if (oldItem.getListImages().size() != newItem.getListImages().size()) {
            return false;
        } else {
            // Both branches compare the lists element by element. With non-null lists they give
            // the same result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return Objects.equals(oldItem.getListImages(), newItem.getListImages());
            } else {
                return oldItem.getListImages().equals(newItem.getListImages());
            }
        }
    }

    @Override
    public boolean areItemsTheSame(@NonNull CategoryModel oldItem, @NonNull CategoryModel newItem) {
        return oldItem.getCategoryId() == newItem.getCategoryId();
    }
}
