/*
 * Abstract data-binding base for a driver list screen. It holds the root RelativeLayout, a
 * NonSwipeableViewPager, a layout with accept and decline buttons, and the binding of an included
 * tabbed app bar layout. The constructor stores each reference it is given.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.view.NonSwipeableViewPager;

public abstract class DriverListBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final NonSwipeableViewPager container;

  @NonNull
  public final AppCompatButton driverListButtonAccept;

  @NonNull
  public final AppCompatButton driverListButtonDecline;

  /**
   * A nested binding rather than a view. Its own views are reached through this object, and its
   * rebinding is driven by the subclass.
   */
  @NonNull
  public final TabbedAppBarBinding include;

  @NonNull
  public final RelativeLayout mainContent;

  /**
   * The subclass supplies every argument by position, so the order here must match its call.
   */
  protected DriverListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout buttonsLayout, NonSwipeableViewPager container,
      AppCompatButton driverListButtonAccept, AppCompatButton driverListButtonDecline,
      TabbedAppBarBinding include, RelativeLayout mainContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonsLayout = buttonsLayout;
    this.container = container;
    this.driverListButtonAccept = driverListButtonAccept;
    this.driverListButtonDecline = driverListButtonDecline;
    this.include = include;
    this.mainContent = mainContent;
  }
}
