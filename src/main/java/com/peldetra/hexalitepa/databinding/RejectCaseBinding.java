/*
 * Abstract data-binding base for a reject-case layout. It holds the root ScrollView, a reasons
 * spinner, a comment edit text, and a button layout with cancel and decline buttons. The
 * constructor stores each view a subclass passes to it.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.ViewDataBinding;

public abstract class RejectCaseBinding extends ViewDataBinding {
  @NonNull
  public final ScrollView activityRejectCase;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnDecline;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final AppCompatSpinner spnReasons;

  @NonNull
  public final AppCompatEditText txtComment;

  /**
   * The views arrive by position from a subclass, and each one is stored unchanged.
   */
  protected RejectCaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ScrollView activityRejectCase, AppCompatButton btnCancel, AppCompatButton btnDecline,
      LinearLayout buttonsLayout, AppCompatSpinner spnReasons, AppCompatEditText txtComment) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityRejectCase = activityRejectCase;
    this.btnCancel = btnCancel;
    this.btnDecline = btnDecline;
    this.buttonsLayout = buttonsLayout;
    this.spnReasons = spnReasons;
    this.txtComment = txtComment;
  }
}
