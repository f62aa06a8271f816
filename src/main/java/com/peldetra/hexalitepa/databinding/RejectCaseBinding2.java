/*
 * Exposes a case rejection form as typed final fields: a toolbar and title, a scroll view, a
 * reasons spinner, a comment field, and a button row with cancel and decline buttons. It also
 * keeps the CoordinatorLayout that RejectCaseBindingImpl passes as rootView. The protected
 * constructor stores each view once, so only subclasses create instances and the fields are never
 * reassigned.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

public abstract class RejectCaseBinding2 extends ViewDataBinding {
  public final ScrollView activityRejectCase;

  public final AppCompatButton btnCancel;

  public final AppCompatButton btnDecline;

  public final LinearLayout buttonsLayout;

  public final CoordinatorLayout rootView;

  public final AppCompatSpinner spnReasons;

  public final Toolbar toolbar;

  public final AppCompatTextView toolbarTitle;

  public final AppCompatEditText txtComment;

  /**
   * rootView receives bindings[0] from RejectCaseBindingImpl, so it is the layout's root view
   * rather than one of its children.
   */
  protected RejectCaseBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      ScrollView activityRejectCase, AppCompatButton btnCancel, AppCompatButton btnDecline,
      LinearLayout buttonsLayout, CoordinatorLayout rootView, AppCompatSpinner spnReasons,
      Toolbar toolbar, AppCompatTextView toolbarTitle, AppCompatEditText txtComment) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityRejectCase = activityRejectCase;
    this.btnCancel = btnCancel;
    this.btnDecline = btnDecline;
    this.buttonsLayout = buttonsLayout;
    this.rootView = rootView;
    this.spnReasons = spnReasons;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.txtComment = txtComment;
  }
}
