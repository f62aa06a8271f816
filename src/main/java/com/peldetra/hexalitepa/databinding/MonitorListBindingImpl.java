/*
 * Builds a MonitorListBinding from a layout whose root is a FrameLayout, locating the refresh
 * layout and the list by id. No variables are bound, so it only records whether a rebind is
 * pending and clears that on each pass.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.R;

public class MonitorListBindingImpl extends MonitorListBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // swipeRefresh takes slot 1 and lvMonitor takes slot 2; the private constructor must read them
    // back from the same slots.
    sViewsWithIds.put(R.id.swipeRefresh, 1);
    sViewsWithIds.put(R.id.lvMonitor, 2);
  }

  private final FrameLayout mboundView0;

  /**
   * -1 sets every bit, so a new binding counts as dirty until executeBindings() clears the flags.
   */
  private long mDirtyFlags = -1L;

  public MonitorListBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Size 3 covers the root in slot 0 plus the two mapped views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Replaces the flags with 1, which still counts as pending in hasPendingBindings.
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // With no expressions to apply, the pass only clears the flags.
      mDirtyFlags = 0L;
    }
  }

  private MonitorListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (android.widget.ExpandableListView) bindings[2], (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[1]);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Requests the first pass; until it runs, hasPendingBindings returns true.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns true for any id; the value is ignored.
    return true;
  }
}
