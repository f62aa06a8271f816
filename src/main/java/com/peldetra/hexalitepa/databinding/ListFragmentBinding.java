/*
 * Gives typed access to a list screen's expandable list view and its swipe-to-refresh layout,
 * which ListFragmentBindingImpl supplies through the protected constructor.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class ListFragmentBinding extends ViewDataBinding {
  public final ExpandableListView listData;

  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Stores the two views in final fields after ViewDataBinding takes the root and field count.
   */
  protected ListFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ExpandableListView listData, SwipeRefreshLayout swipeRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listData = listData;
    this.swipeRefresh = swipeRefresh;
  }
}
