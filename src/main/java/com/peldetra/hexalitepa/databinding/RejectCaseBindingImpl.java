/*
 * Builds a RejectCaseBinding2 from a layout rooted at a CoordinatorLayout, mapping the toolbar,
 * form and button views by id. It binds no variables, so its flag methods only report and clear a
 * pending rebind.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.R;

public class RejectCaseBindingImpl extends RejectCaseBinding2 {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slots 1 through 8 follow the layout ids; slot 0 is the root and becomes the rootView field,
    // so this class keeps no separate root reference.
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.toolbar_title, 2);
    sViewsWithIds.put(R.id.activityRejectCase, 3);
    sViewsWithIds.put(R.id.spnReasons, 4);
    sViewsWithIds.put(R.id.txtComment, 5);
    sViewsWithIds.put(R.id.buttonsLayout, 6);
    sViewsWithIds.put(R.id.btnCancel, 7);
    sViewsWithIds.put(R.id.btnDecline, 8);
  }

  /**
   * -1 sets every bit, so the binding starts dirty until executeBindings() clears it.
   */
  private long mDirtyFlags = -1L;

  public RejectCaseBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Size 9 covers slot 0 and the eight mapped slots.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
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
      // Writes 1 in place of the current bits; hasPendingBindings treats any nonzero value as
      // pending.
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // With nothing bound, the pass only clears the flags.
      mDirtyFlags = 0L;
    }
  }

  private RejectCaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Casts each slot to its field type; the two buttons come from slots 7 and 8 as btnCancel then
    // btnDecline, matching the superclass parameter order.
    super(bindingComponent, root, 0, (android.widget.ScrollView) bindings[3], (androidx.appcompat.widget.AppCompatButton) bindings[7], (androidx.appcompat.widget.AppCompatButton) bindings[8], (android.widget.LinearLayout) bindings[6], (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0], (androidx.appcompat.widget.AppCompatSpinner) bindings[4], (androidx.appcompat.widget.Toolbar) bindings[1], (androidx.appcompat.widget.AppCompatTextView) bindings[2], (androidx.appcompat.widget.AppCompatEditText) bindings[5]);
    this.rootView.setTag(null);
    setRootTag(root);
    // Schedules the first pass, so the binding reports pending until that pass runs.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns true for any id without storing the value.
    return true;
  }
}
