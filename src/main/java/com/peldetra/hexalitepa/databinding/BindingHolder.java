/*
 * Wraps a RecyclerView item view and binds it once in the constructor, so getBinding returns the
 * same data binding for every later use of the holder.
 */
package com.peldetra.hexalitepa.databinding;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class BindingHolder extends RecyclerView.ViewHolder {
    private final ViewDataBinding binding;

    public BindingHolder(View v) {
        super(v);
        binding = DataBindingUtil.bind(v);
    }

    public ViewDataBinding getBinding() {
        return binding;
    }
}
