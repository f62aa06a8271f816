/*
 * Holds typed references to an app bar layout, its toolbar and a title text view, so code reaches
 * these views through fields instead of id lookups.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarToolbarBinding extends ViewDataBinding {
  public final AppBarLayout appbar;

  public final Toolbar toolbar;

  public final AppCompatTextView toolbarTitle;

  /**
   * Hands the root and observed-field count to ViewDataBinding, then stores each view in a final
   * field that cannot be repointed.
   */
  protected AppBarToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar, Toolbar toolbar, AppCompatTextView toolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }
}
