/*
 * Holds a map screen's button, MapView, label and RelativeLayout root, all received once through
 * the protected constructor. No binding variables are declared, so nothing here is rebound from
 * data.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.amap.api.maps2d.MapView;

public abstract class CaseDetailMapBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnCaseAssign;

  @NonNull
  public final MapView caseDetailMap;

  @NonNull
  public final AppCompatTextView driverMapLabel;

  @NonNull
  public final RelativeLayout rootMap;

  protected CaseDetailMapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnCaseAssign, MapView caseDetailMap, AppCompatTextView driverMapLabel,
      RelativeLayout rootMap) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCaseAssign = btnCaseAssign;
    this.caseDetailMap = caseDetailMap;
    this.driverMapLabel = driverMapLabel;
    this.rootMap = rootMap;
  }
}
