/*
 * Binds a ServiceCategory to a row that has a title and a count badge. setViewModel and
 * invalidateAll mark bits in mDirtyFlags and request a rebind. executeBindings later snapshots and
 * clears those bits under the object lock. It then reads the case total and category name and
 * writes the title, the badge text and a badge background chosen by whether the total is above
 * zero. Only the flag snapshot is locked, so a change arriving during a pass leaves fresh bits for
 * the next one.
 */
package com.peldetra.hexalitepa.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.ServiceCategory;

public class CaseCategoryBindingImpl extends CaseCategoryBinding2  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Views found by id alone, each paired with its slot in the bindings array; slots 1 and 2 are
    // tagged views, which is why the constructor clears their tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ic_alert_case, 3);
    sViewsWithIds.put(R.id.case_cat_arrow, 4);
  }

  // views
  @NonNull
  private final LinearLayout mboundView0;
  /**
   * Starts with every bit set, so the binding reports pending work even before the constructor's
   * invalidateAll; bit 0x1 marks a new view model and 0x2 marks a full rebind.
   */
  private long mDirtyFlags = -1L;

  public CaseCategoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots: 0 is the root LinearLayout, 1 the badge, 2 the title, 3 the alert icon and 4 the
    // arrow, matching the casts in the private constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private CaseCategoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (AppCompatImageView) bindings[4], (AppCompatImageView) bindings[3], (AppCompatTextView) bindings[1], (AppCompatTextView) bindings[2]);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.txtBadge.setTag(null);
    this.txtTitle.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
            return mDirtyFlags != 0;
        }
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
            // Assigns rather than ORs, leaving only the 0x2 bit, which still passes the 0x3 mask
            // in executeBindings.
            mDirtyFlags = 2;
        }
    requestRebind();
  }

  @Override
  @SuppressWarnings("unchecked")
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only variable id 7 is accepted; any other id returns false and leaves the view model
    // untouched.
    if (7 == variableId) {
      setViewModel((ServiceCategory) variable);
    }
    else {
      variableSet = false;
    }
        return variableSet;
  }

  @Override
  public void setViewModel(@Nullable ServiceCategory viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
            mDirtyFlags |= 1;
        }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String titleText = null;
    String badgeText = null;
    int caseCount = 0;
    Drawable badgeBackground = null;
    ServiceCategory viewModel = this.viewModel;
    boolean hasCases = false;

    // Example: totalCases 5 gives badge text "5" and the first background. A null view model
    // leaves the count at 0 and the title null, so the badge shows "0" with the second background.
    if ((dirtyFlags & 0x3L) != 0) {

      if (viewModel != null) {
        caseCount = viewModel.getTotalCases();
        titleText = viewModel.getServiceCategoryName();
      }

      hasCases = caseCount > 0;
      badgeText = String.valueOf(caseCount);
      if ((dirtyFlags & 0x3L) != 0) {
        if (hasCases) {
          dirtyFlags |= 0x8L;
        }
        else {
          dirtyFlags |= 0x4L;
        }
      }

      // the badge background differs depending on whether the category has any cases
      badgeBackground = AppCompatResources.getDrawable(this.txtBadge.getContext(), hasCases ? 2131231026 : 2131231027);
    }
    if ((dirtyFlags & 0x3L) != 0) {
      ViewBindingAdapter.setBackground(this.txtBadge, badgeBackground);
      TextViewBindingAdapter.setText(this.txtBadge, badgeText);
      TextViewBindingAdapter.setText(this.txtTitle, titleText);
    }
  }
}
