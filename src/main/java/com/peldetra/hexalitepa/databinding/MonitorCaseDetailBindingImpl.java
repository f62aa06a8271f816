/*
 * Wires the reassign button of a MonitorCaseDetailBinding to the bound activity. setActivity sets
 * dirty bit 0x1 and invalidateAll sets bit 0x2, and each requests a rebind. executeBindings then
 * takes and clears the flags under this object's lock and, when either bit is set, attaches a
 * click listener that forwards to the activity's pressReassignButton. One listener object is
 * reused across passes.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.monitorDetail.MonitorCaseDetailActivity;

public class MonitorCaseDetailBindingImpl extends MonitorCaseDetailBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.monitor_screen_appbar, 2);
    sViewsWithIds.put(R.id.monitor_screen_collapsing_toolbar, 3);
    sViewsWithIds.put(R.id.tvStatus, 4);
    sViewsWithIds.put(R.id.monitor_screen_toolbar, 5);
    sViewsWithIds.put(R.id.case_info_fragment, 6);
  }

  private final CoordinatorLayout mboundView0;

  private long mDirtyFlags = -1L;

  /**
   * Created on the first pass that has a non-null activity and reused afterward; each pass
   * repoints it at the current activity instead of allocating a new one.
   */
  private ReassignClickListener mHandlersPressReassignButtonAndroidViewViewOnClickListener;

  public MonitorCaseDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Size 7 spans slot 0 for the root through slot 6 for case_info_fragment.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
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
      // 0x2 forces a full rebind. Together with the activity bit 0x1 it makes up the 0x3 mask in
      // executeBindings().
      mDirtyFlags = 2L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Only id 4 is accepted, the same id that setActivity passes to notifyPropertyChanged; any
    // other id returns false and changes nothing.
    if (4 == variableId) {
      setActivity((MonitorCaseDetailActivity) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setActivity(MonitorCaseDetailActivity Activity) {
    this.activity = Activity;
    synchronized (this) {
      // ORs in the bit so a pending 0x2 from invalidateAll is kept; after the constructor, the
      // flags go from 0x2 to 0x3.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Copying and then zeroing the flags under the lock means a setActivity call during this
      // pass sets fresh bits for another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    android.view.View.OnClickListener handlersPressReassignButtonAndroidViewViewOnClickListener = null;
    com.peldetra.hexalitepa.ui.monitorDetail.MonitorCaseDetailActivity activity = this.activity;

    if ((dirtyFlags & 0x3L) != 0) {



        // With a null activity the local listener stays null, so the step below removes any click
        // listener from btnReassign.
        if (activity != null) {
          // read handlers::pressReassignButton(android.view.View)
          handlersPressReassignButtonAndroidViewViewOnClickListener = (((mHandlersPressReassignButtonAndroidViewViewOnClickListener == null) ? (mHandlersPressReassignButtonAndroidViewViewOnClickListener = new ReassignClickListener()) : mHandlersPressReassignButtonAndroidViewViewOnClickListener).withActivity(activity));
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      // Uses the same mask as the block above; for example, flags of 0x2 with no activity set lead
      // to setOnClickListener(null).
      this.btnReassign.setOnClickListener(handlersPressReassignButtonAndroidViewViewOnClickListener);
    }
  }

  // Listener Stub Implementations
  public static class ReassignClickListener implements android.view.View.OnClickListener{
    private MonitorCaseDetailActivity value;
    /**
     * Stores the value even when it is null, but returns null in that case, so a null activity
     * never yields a listener.
     */
    public ReassignClickListener withActivity(MonitorCaseDetailActivity value) {
      this.value = value;
      return value == null ? null : this;
    }

    @Override
    public void onClick(android.view.View arg0) {
      // When attached by executeBindings(), value is never null, because executeBindings() only
      // calls withActivity with a non-null activity.
      this.value.pressReassignButton(arg0);
    }
  }

  private MonitorCaseDetailBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // btnReassign comes from slot 1, which has no entry in sViewsWithIds, so mapBindings finds it
    // by its view tag, and the constructor then clears that tag.
    super(bindingComponent, root, 0, (androidx.appcompat.widget.AppCompatButton) bindings[1], (android.widget.FrameLayout) bindings[6], (com.google.android.material.appbar.AppBarLayout) bindings[2], (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[3], (androidx.appcompat.widget.Toolbar) bindings[5], (androidx.appcompat.widget.AppCompatTextView) bindings[4]);
    this.btnReassign.setTag(null);
    this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Leaves the flags at 0x2 and schedules the first pass, which runs even if setActivity is
    // never called.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    return false;
  }
}
