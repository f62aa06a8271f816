/*
 * Abstract data-binding base for a section header that holds a divider view and a header text
 * view.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class SectionHeaderBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatTextView tvHeader;

  /**
   * The divider comes before the header. A subclass must keep this order.
   */
  protected SectionHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, AppCompatTextView tvHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.tvHeader = tvHeader;
  }
}
