/*
 * Declares the binding contract for a monitored case card: eighteen view references (a CardView
 * root plus seventeen text views), a MonitorCaseViewModel slot and static inflate helpers. The
 * three-argument inflate supplies DataBindingUtil's default component and forwards to the
 * four-argument form. That form passes a fixed layout id to ViewDataBinding.inflateInternal and
 * casts the result to this type. The subclass built for that layout passes the views through the
 * protected constructor and implements setViewModel.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.MonitorCaseViewModel;

public abstract class CaseMonitorItemBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView badgeEta;

  @NonNull
  public final AppCompatTextView lblExternalCaseNo;

  @NonNull
  public final AppCompatTextView lblFault;

  @NonNull
  public final AppCompatTextView lblTruckPlateNo;

  @NonNull
  public final CardView rootCard;

  @NonNull
  public final AppCompatTextView tvCaseCategory;

  @NonNull
  public final AppCompatTextView tvCaseCategoryValue;

  @NonNull
  public final AppCompatTextView tvCaseStatus;

  @NonNull
  public final AppCompatTextView tvDriverLabel;

  @NonNull
  public final AppCompatTextView tvDriverName;

  @NonNull
  public final AppCompatTextView tvExcaseNo;

  @NonNull
  public final AppCompatTextView tvFault;

  @NonNull
  public final AppCompatTextView tvScheduledTime;

  @NonNull
  public final AppCompatTextView tvScheduledTimeValue;

  @NonNull
  public final AppCompatTextView tvService;

  @NonNull
  public final AppCompatTextView tvServiceType;

  @NonNull
  public final AppCompatTextView tvStatus;

  @NonNull
  public final AppCompatTextView txtTime;

  /**
   * Last view model given to setViewModel; it is null until one is set, and subclasses read it
   * when binding.
   */
  protected MonitorCaseViewModel viewModel;

  /**
   * Every view but rootCard shares one text type, so a subclass passing its bindings in the wrong
   * order would still compile and silently swap views.
   */
  protected CaseMonitorItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView badgeEta, AppCompatTextView lblExternalCaseNo, AppCompatTextView lblFault,
      AppCompatTextView lblTruckPlateNo, CardView rootCard, AppCompatTextView tvCaseCategory,
      AppCompatTextView tvCaseCategoryValue, AppCompatTextView tvCaseStatus,
      AppCompatTextView tvDriverLabel, AppCompatTextView tvDriverName,
      AppCompatTextView tvExcaseNo, AppCompatTextView tvFault, AppCompatTextView tvScheduledTime,
      AppCompatTextView tvScheduledTimeValue, AppCompatTextView tvService,
      AppCompatTextView tvServiceType, AppCompatTextView tvStatus, AppCompatTextView txtTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.badgeEta = badgeEta;
    this.lblExternalCaseNo = lblExternalCaseNo;
    this.lblFault = lblFault;
    this.lblTruckPlateNo = lblTruckPlateNo;
    this.rootCard = rootCard;
    this.tvCaseCategory = tvCaseCategory;
    this.tvCaseCategoryValue = tvCaseCategoryValue;
    this.tvCaseStatus = tvCaseStatus;
    this.tvDriverLabel = tvDriverLabel;
    this.tvDriverName = tvDriverName;
    this.tvExcaseNo = tvExcaseNo;
    this.tvFault = tvFault;
    this.tvScheduledTime = tvScheduledTime;
    this.tvScheduledTimeValue = tvScheduledTimeValue;
    this.tvService = tvService;
    this.tvServiceType = tvServiceType;
    this.tvStatus = tvStatus;
    this.txtTime = txtTime;
  }

  @NonNull
  public static CaseMonitorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Relies on DataBindingUtil's default component, so adapters come from whatever component is
    // set as the global default.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CaseMonitorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Deprecated; it returns whatever binding inflateInternal creates for the layout, cast to this
    // type.
    return ViewDataBinding.inflateInternal(inflater, 2131493017, root, attachToRoot, component);
  }

  public abstract void setViewModel(@Nullable MonitorCaseViewModel viewModel);
}
