/*
 * Pairs a RecyclerView row with its data binding, which the constructor looks up once and keeps in
 * a final field for getBinding to return.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class BindingViewHolder extends RecyclerView.ViewHolder {
  private final ViewDataBinding binding;

  public BindingViewHolder(View itemView) {
    super(itemView);
    binding = DataBindingUtil.bind(itemView);
  }

  public ViewDataBinding getBinding() {
    return binding;
  }
}
