/*
 * Builds an IncidentCaseDetailBinding from an inflated layout by mapping view ids to array slots
 * and casting each slot to its field type. It binds no variables, so its flag methods only track
 * whether a rebind is pending, and executeBindings just clears that state.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.R;

public class IncidentCaseDetailBindingImpl extends IncidentCaseDetailBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    // Each value is a slot in the array that mapBindings returns; slot 0 is left for the root
    // RelativeLayout, and the largest slot, 8, must stay below the size 9 passed in the
    // constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.toolbar_title, 2);
    sViewsWithIds.put(R.id.imgRecordingIcon, 3);
    sViewsWithIds.put(R.id.panelIncidentCaseDetail, 4);
    sViewsWithIds.put(R.id.tvServiceIncidentCaseDetailBreakdown, 5);
    sViewsWithIds.put(R.id.tvServiceIncidentCaseDetailRepairShopName, 6);
    sViewsWithIds.put(R.id.tvServiceIncidentCaseDetailRepairShop, 7);
    sViewsWithIds.put(R.id.routeMap, 8);
  }

  private final RelativeLayout mboundView0;

  private long mDirtyFlags = -1L;

  public IncidentCaseDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Size 9 covers slots 0 through 8, and the resulting array goes to the private constructor.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Nonzero covers both the initial -1 and the 1 that invalidateAll writes.
      if (mDirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    // No expressions are bound, so the pass only marks the binding clean, after which
    // hasPendingBindings returns false.
    synchronized (this) {
      mDirtyFlags = 0L;
    }
  }

  private IncidentCaseDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (androidx.appcompat.widget.AppCompatImageView) bindings[3], (android.widget.LinearLayout) bindings[4], (com.amap.api.maps2d.MapView) bindings[8], (androidx.appcompat.widget.Toolbar) bindings[1], (androidx.appcompat.widget.AppCompatTextView) bindings[2], (android.widget.TextView) bindings[5], (android.widget.TextView) bindings[7], (android.widget.TextView) bindings[6]);
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    // Clears the root's plain tag; setRootTag then records this binding on the root so it can be
    // found from the view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets the flags and requests the first binding pass, so the binding stays pending until that
    // pass runs.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    return false;
  }

  /**
   * Returns true for any id and stores nothing; the variable is ignored.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }
}
