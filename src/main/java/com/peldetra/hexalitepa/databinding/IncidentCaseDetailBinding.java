/*
 * Exposes the views of an incident case detail screen as typed final fields: a toolbar with its
 * title, a recording icon, a detail panel, three text views and a map view.
 * IncidentCaseDetailBindingImpl finds these in the inflated layout and passes them up through the
 * protected constructor, so only subclasses can create an instance.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.amap.api.maps2d.MapView;

public abstract class IncidentCaseDetailBinding extends ViewDataBinding {
  public final AppCompatImageView imgRecordingIcon;

  public final LinearLayout panelIncidentCaseDetail;

  public final MapView routeMap;

  public final Toolbar toolbar;

  public final AppCompatTextView toolbarTitle;

  public final TextView tvServiceIncidentCaseDetailBreakdown;

  public final TextView tvServiceIncidentCaseDetailRepairShop;

  public final TextView tvServiceIncidentCaseDetailRepairShopName;

  /**
   * Parameter order matters because the subclass passes views from its mapped array by slot, and
   * the last two text views arrive as RepairShop then RepairShopName, from bindings[7] then
   * bindings[6].
   */
  protected IncidentCaseDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView imgRecordingIcon, LinearLayout panelIncidentCaseDetail, MapView routeMap,
      Toolbar toolbar, AppCompatTextView toolbarTitle,
      TextView tvServiceIncidentCaseDetailBreakdown, TextView tvServiceIncidentCaseDetailRepairShop,
      TextView tvServiceIncidentCaseDetailRepairShopName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgRecordingIcon = imgRecordingIcon;
    this.panelIncidentCaseDetail = panelIncidentCaseDetail;
    this.routeMap = routeMap;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvServiceIncidentCaseDetailBreakdown = tvServiceIncidentCaseDetailBreakdown;
    this.tvServiceIncidentCaseDetailRepairShop = tvServiceIncidentCaseDetailRepairShop;
    this.tvServiceIncidentCaseDetailRepairShopName = tvServiceIncidentCaseDetailRepairShopName;
  }
}
