/*
 * Exposes the monitor case detail screen's views as typed final fields: a reassign button, a frame
 * for case info, a collapsing app bar with its toolbar, and a status text view. It also holds the
 * activity whose pressReassignButton the subclass wires to the reassign button, stored through the
 * abstract setActivity.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.ui.monitorDetail.MonitorCaseDetailActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public abstract class MonitorCaseDetailBinding extends ViewDataBinding {
  public final AppCompatButton btnReassign;

  public final FrameLayout caseInfoFragment;

  public final AppBarLayout monitorScreenAppbar;

  public final CollapsingToolbarLayout monitorScreenCollapsingToolbar;

  public final Toolbar monitorScreenToolbar;

  public final AppCompatTextView tvStatus;

  /**
   * Protected so MonitorCaseDetailBindingImpl can write it in setActivity and read it in
   * executeBindings; it is null until setActivity runs.
   */
  protected MonitorCaseDetailActivity activity;

  protected MonitorCaseDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnReassign, FrameLayout caseInfoFragment, AppBarLayout monitorScreenAppbar,
      CollapsingToolbarLayout monitorScreenCollapsingToolbar, Toolbar monitorScreenToolbar,
      AppCompatTextView tvStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnReassign = btnReassign;
    this.caseInfoFragment = caseInfoFragment;
    this.monitorScreenAppbar = monitorScreenAppbar;
    this.monitorScreenCollapsingToolbar = monitorScreenCollapsingToolbar;
    this.monitorScreenToolbar = monitorScreenToolbar;
    this.tvStatus = tvStatus;
  }

  /**
   * Implementations must store the activity and schedule a rebind so that the reassign button's
   * click listener is refreshed.
   */
  public abstract void setActivity(MonitorCaseDetailActivity activity);
}
