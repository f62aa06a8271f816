/*
 * Abstract data-binding base for a case detail layout. It keeps final references to the layout's
 * text views, auto-fitting labels and the two table rows, so callers can reach each view without a
 * lookup. The layout's single variable, a CaseInformation, lives in caseDetailHandler and is
 * assigned through an abstract setter that a concrete subclass implements.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.view.AutofitTextView;

public abstract class CaseDetailBinding2 extends ViewDataBinding {
  @NonNull
  public final AutofitTextView autofitTextView;

  @NonNull
  public final AutofitTextView lblCaseSummary;

  @NonNull
  public final AutofitTextView lblRejectReason;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TableRow trRejectReason;

  @NonNull
  public final TableRow trSummary;

  @NonNull
  public final TextView tvCaseEta;

  @NonNull
  public final TextView tvCaseFault;

  @NonNull
  public final TextView tvCaseFuel;

  @NonNull
  public final TextView tvCasePlate;

  @NonNull
  public final TextView tvCaseSummary;

  @NonNull
  public final TextView tvCaseType;

  @NonNull
  public final TextView tvCaseVin;

  @NonNull
  public final TextView tvRejectReason;

  /**
   * Protected so the concrete subclass can read it when it pushes values into the views. It stays
   * null until the setter assigns it.
   */
  protected CaseInformation caseDetailHandler;

  /**
   * The subclass passes each view in this exact position, so the parameter order must stay in step
   * with the subclass call. The component, root and local field count go to ViewDataBinding
   * unchanged.
   */
  protected CaseDetailBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      AutofitTextView autofitTextView, AutofitTextView lblCaseSummary,
      AutofitTextView lblRejectReason, TextView textView, TextView textView2,
      TableRow trRejectReason, TableRow trSummary, TextView tvCaseEta, TextView tvCaseFault,
      TextView tvCaseFuel, TextView tvCasePlate, TextView tvCaseSummary, TextView tvCaseType,
      TextView tvCaseVin, TextView tvRejectReason) {
    super(_bindingComponent, _root, _localFieldCount);
    this.autofitTextView = autofitTextView;
    this.lblCaseSummary = lblCaseSummary;
    this.lblRejectReason = lblRejectReason;
    this.textView = textView;
    this.textView2 = textView2;
    this.trRejectReason = trRejectReason;
    this.trSummary = trSummary;
    this.tvCaseEta = tvCaseEta;
    this.tvCaseFault = tvCaseFault;
    this.tvCaseFuel = tvCaseFuel;
    this.tvCasePlate = tvCasePlate;
    this.tvCaseSummary = tvCaseSummary;
    this.tvCaseType = tvCaseType;
    this.tvCaseVin = tvCaseVin;
    this.tvRejectReason = tvRejectReason;
  }

  /**
   * Marked nullable, so an implementation must handle null, for example when the binding is
   * detached from its data.
   */
  public abstract void setCaseDetailHandler(@Nullable CaseInformation caseDetailHandler);
}
