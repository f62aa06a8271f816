/*
 * Abstract data-binding base for a dispatcher case card. It holds final references to the card's
 * row containers, its label and value text views and a toggle view, so code that fills the card
 * can reach them directly. The card's variable, a CaseToDispatchViewModel, is kept in
 * dispatchViewModel and assigned only through the abstract setter that a subclass implements. The
 * constructor just stores what the subclass hands it.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels.CaseToDispatchViewModel;

public abstract class CaseToDispatchBinding3 extends ViewDataBinding {
  /**
   * The caseCardViewRow and content containers are LinearLayouts. Setting visibility on one of
   * them shows or hides every child inside it together, rather than one text view at a time.
   */
  @NonNull
  public final LinearLayout caseCardViewRowCaseCategory;

  @NonNull
  public final LinearLayout caseCardViewRowComment;

  @NonNull
  public final LinearLayout caseCardViewRowFault;

  @NonNull
  public final LinearLayout contentRepairAddress;

  @NonNull
  public final LinearLayout dispatcherCaseCardview;

  @NonNull
  public final AppCompatTextView lblCaseCategory;

  @NonNull
  public final AppCompatTextView lblCustomerName;

  @NonNull
  public final AppCompatTextView lblCustomerPhoneNumber;

  @NonNull
  public final AppCompatTextView lblExternalCaseNo;

  @NonNull
  public final AppCompatTextView lblFault;

  @NonNull
  public final AppCompatTextView lblScheduledTime;

  @NonNull
  public final AppCompatTextView lblServiceType;

  @NonNull
  public final AppCompatTextView lblStatus;

  @NonNull
  public final AppCompatTextView lblTime;

  /**
   * Declared as an AppCompatTextView like the other text fields, so it is handled as text rather
   * than as a button widget.
   */
  @NonNull
  public final AppCompatTextView moreButtonToggle;

  @NonNull
  public final AppCompatTextView tvBreakdownAddress;

  @NonNull
  public final AppCompatTextView tvComment;

  /**
   * The field name is kept as written, with a capital I, and must match the name used wherever the
   * subclass and callers refer to it.
   */
  @NonNull
  public final AppCompatTextView tvIblComment;

  @NonNull
  public final AppCompatTextView tvLblBreakdownAddress;

  @NonNull
  public final AppCompatTextView tvLblRepairAddress;

  @NonNull
  public final AppCompatTextView tvRepairAddress;

  @NonNull
  public final AppCompatTextView tvServiceType;

  @NonNull
  public final AppCompatTextView txtCaseCategory;

  @NonNull
  public final AppCompatTextView txtCustomerName;

  @NonNull
  public final AppCompatTextView txtCustomerPhoneNumber;

  @NonNull
  public final AppCompatTextView txtExternalCaseNo;

  @NonNull
  public final AppCompatTextView txtFault;

  @NonNull
  public final AppCompatTextView txtScheduledTime;

  @NonNull
  public final AppCompatTextView txtStatus;

  @NonNull
  public final AppCompatTextView txtTime;

  /**
   * Protected so the concrete subclass can read it during binding. It stays null until
   * setDispatchViewModel assigns it.
   */
  protected CaseToDispatchViewModel dispatchViewModel;

  /**
   * Declared here alongside dispatchViewModel, but this class declares no setter for it. Any
   * assignment has to come from a subclass, and it is separate from the root view passed to super.
   */
  protected View rootView;

  /**
   * Views arrive strictly by position. There are 5 LinearLayouts followed by 25
   * AppCompatTextViews, and every argument is AppCompatTextView after the fifth. Swapping two
   * arguments in the subclass call would therefore still compile but wire the wrong views to the
   * wrong fields. That is why the parameter order, the field order and the subclass call must be
   * changed together.
   */
  protected CaseToDispatchBinding3(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout caseCardViewRowCaseCategory, LinearLayout caseCardViewRowComment,
      LinearLayout caseCardViewRowFault, LinearLayout contentRepairAddress,
      LinearLayout dispatcherCaseCardview, AppCompatTextView lblCaseCategory,
      AppCompatTextView lblCustomerName, AppCompatTextView lblCustomerPhoneNumber,
      AppCompatTextView lblExternalCaseNo, AppCompatTextView lblFault,
      AppCompatTextView lblScheduledTime, AppCompatTextView lblServiceType,
      AppCompatTextView lblStatus, AppCompatTextView lblTime, AppCompatTextView moreButtonToggle,
      AppCompatTextView tvBreakdownAddress, AppCompatTextView tvComment,
      AppCompatTextView tvIblComment, AppCompatTextView tvLblBreakdownAddress,
      AppCompatTextView tvLblRepairAddress, AppCompatTextView tvRepairAddress,
      AppCompatTextView tvServiceType, AppCompatTextView txtCaseCategory,
      AppCompatTextView txtCustomerName, AppCompatTextView txtCustomerPhoneNumber,
      AppCompatTextView txtExternalCaseNo, AppCompatTextView txtFault,
      AppCompatTextView txtScheduledTime, AppCompatTextView txtStatus, AppCompatTextView txtTime) {
    // ViewDataBinding needs the component, root and local field count before any field is
    // assigned. The subclass decides how many observable fields it tracks through
    // _localFieldCount.
    super(_bindingComponent, _root, _localFieldCount);
    this.caseCardViewRowCaseCategory = caseCardViewRowCaseCategory;
    this.caseCardViewRowComment = caseCardViewRowComment;
    this.caseCardViewRowFault = caseCardViewRowFault;
    this.contentRepairAddress = contentRepairAddress;
    this.dispatcherCaseCardview = dispatcherCaseCardview;
    this.lblCaseCategory = lblCaseCategory;
    this.lblCustomerName = lblCustomerName;
    this.lblCustomerPhoneNumber = lblCustomerPhoneNumber;
    this.lblExternalCaseNo = lblExternalCaseNo;
    this.lblFault = lblFault;
    this.lblScheduledTime = lblScheduledTime;
    this.lblServiceType = lblServiceType;
    this.lblStatus = lblStatus;
    this.lblTime = lblTime;
    this.moreButtonToggle = moreButtonToggle;
    this.tvBreakdownAddress = tvBreakdownAddress;
    this.tvComment = tvComment;
    this.tvIblComment = tvIblComment;
    this.tvLblBreakdownAddress = tvLblBreakdownAddress;
    this.tvLblRepairAddress = tvLblRepairAddress;
    this.tvRepairAddress = tvRepairAddress;
    this.tvServiceType = tvServiceType;
    this.txtCaseCategory = txtCaseCategory;
    this.txtCustomerName = txtCustomerName;
    this.txtCustomerPhoneNumber = txtCustomerPhoneNumber;
    this.txtExternalCaseNo = txtExternalCaseNo;
    this.txtFault = txtFault;
    this.txtScheduledTime = txtScheduledTime;
    this.txtStatus = txtStatus;
    this.txtTime = txtTime;
  }

  /**
   * Accepts null, so the implementation must render the card with no view model.
   */
  public abstract void setDispatchViewModel(@Nullable CaseToDispatchViewModel dispatchViewModel);
}
