/*
 * Abstract data-binding base for a map layout. It holds an AMap 2D MapView and two image views,
 * which the constructor stores from the arguments a subclass passes.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.amap.api.maps2d.MapView;

public abstract class MapLayoutBinding extends ViewDataBinding {
  @NonNull
  public final MapView caseDetailMap;

  @NonNull
  public final ImageView mapViewStartContact;

  @NonNull
  public final ImageView mapViewStartNavigation;

  /**
   * The order is map, contact, navigation. A subclass must pass its views in this order.
   */
  protected MapLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MapView caseDetailMap, ImageView mapViewStartContact, ImageView mapViewStartNavigation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.caseDetailMap = caseDetailMap;
    this.mapViewStartContact = mapViewStartContact;
    this.mapViewStartNavigation = mapViewStartNavigation;
  }
}
