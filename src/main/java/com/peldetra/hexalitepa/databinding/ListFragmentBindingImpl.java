/*
 * Creates a ListFragmentBinding from an inflated layout whose root is a LinearLayout, locating the
 * list and refresh views by id. With no bound variables, it only tracks and clears a
 * pending-rebind flag.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.R;

public class ListFragmentBindingImpl extends ListFragmentBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slot numbers need not follow declaration order: listData goes to slot 2 and swipeRefresh to
    // slot 1, and the private constructor reads them back from those same slots.
    sViewsWithIds.put(R.id.listData, 2);
    sViewsWithIds.put(R.id.swipeRefresh, 1);
  }

  private final LinearLayout mboundView0;

  /**
   * -1 sets every bit, so a new binding is dirty until executeBindings() clears it.
   */
  private long mDirtyFlags = -1L;

  public ListFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Size 3 reserves slot 0 for the root and slots 1 and 2 for the mapped views.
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
      // Overwrites the current bits rather than adding to them; any nonzero value already counts
      // as pending.
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // There is nothing to write to the views, so the pass just clears the flags.
      mDirtyFlags = 0L;
    }
  }

  private ListFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (android.widget.ExpandableListView) bindings[2], (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[1]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and requests its first pass.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Accepts any id and ignores the value.
    return true;
  }
}
