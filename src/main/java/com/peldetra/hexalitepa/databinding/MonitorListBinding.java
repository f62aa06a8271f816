/*
 * Holds typed references to a monitor screen's expandable list view and its swipe-to-refresh
 * layout, which MonitorListBindingImpl assigns through the protected constructor.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class MonitorListBinding extends ViewDataBinding {
  public final ExpandableListView lvMonitor;

  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Both views are stored in final fields after ViewDataBinding receives the root and field count.
   */
  protected MonitorListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ExpandableListView lvMonitor, SwipeRefreshLayout swipeRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lvMonitor = lvMonitor;
    this.swipeRefresh = swipeRefresh;
  }
}
