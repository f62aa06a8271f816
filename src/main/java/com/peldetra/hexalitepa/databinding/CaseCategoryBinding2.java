/*
 * Declares the binding contract for a category row: four view references, a ServiceCategory view
 * model slot and static inflate helpers. The three-argument inflate passes DataBindingUtil's
 * default component to the four-argument form. That form hands a fixed layout resource id to
 * ViewDataBinding.inflateInternal. A concrete subclass receives the views through the protected
 * constructor and implements setViewModel.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.ServiceCategory;

public abstract class CaseCategoryBinding2 extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView caseCatArrow;

  @NonNull
  public final AppCompatImageView icAlertCase;

  @NonNull
  public final AppCompatTextView txtBadge;

  @NonNull
  public final AppCompatTextView txtTitle;

  /**
   * Holds the last value given to setViewModel for subclasses to read when binding; it may be
   * null.
   */
  protected ServiceCategory viewModel;

  protected CaseCategoryBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView caseCatArrow, AppCompatImageView icAlertCase, AppCompatTextView txtBadge,
      AppCompatTextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.caseCatArrow = caseCatArrow;
    this.icAlertCase = icAlertCase;
    this.txtBadge = txtBadge;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public static CaseCategoryBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CaseCategoryBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal's result is cast to CaseCategoryBinding2, so the layout id must map to a
    // subclass of this type or the call fails at runtime.
    return ViewDataBinding.inflateInternal(inflater, 2131493016, root, attachToRoot, component);
  }

  public abstract void setViewModel(@Nullable ServiceCategory viewModel);
}
