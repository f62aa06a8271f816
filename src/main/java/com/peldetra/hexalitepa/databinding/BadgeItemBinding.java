/*
 * Shows a CaseCategory in a list row: the category name goes into name, the total case count goes
 * into txtBadge as text, and the badge background switches between two drawables depending on
 * whether that count is above zero. setCaseCategory stores the object, marks bit 0x1 dirty and
 * requests a rebind, while invalidateAll marks bit 0x2. executeBindings reads and clears the flags
 * under the lock and reapplies all three values when either bit is set. The category is not
 * observed, so changes inside it show only after setCaseCategory or invalidateAll is called again.
 */
package com.peldetra.hexalitepa.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.data.CaseCategory;

public class BadgeItemBinding extends CaseCategoryBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only slots 3 and 4 are listed here; slots 1 and 2 are the two text views that receive
        // bound values, and slot 0 is the root.
        sViewsWithIds.put(R.id.icon, 3);
        sViewsWithIds.put(R.id.caseName, 4);
    }

    // views
    private final LinearLayout mboundView0;

    /**
     * All bits are set until the constructor's invalidateAll narrows the flags to 0x2.
     */
    private long mDirtyFlags = -1L;

    public BadgeItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private BadgeItemBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatImageView) bindings[4]
                , (AppCompatImageView) bindings[3]
                , (AppCompatTextView) bindings[2]
                , (AppCompatTextView) bindings[1]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // name and txtBadge receive data, so their tags are cleared like the root's.
        this.name.setTag(null);
        this.txtBadge.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // executeBindings tests 0x3, so this bit refreshes every bound value just as a new
            // category (0x1) does.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 3 is the variable id of caseCategory
        if (3 == variableId) {
            setCaseCategory((CaseCategory) variable);
        } else {
            // Any other id returns false, so the caller can tell that the variable does not belong
            // to this layout.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setCaseCategory(CaseCategory caseCategory) {
        // Only the flag update is synchronized; requestRebind schedules executeBindings rather
        // than running it at once.
        this.caseCategory = caseCategory;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and then zeroing the flags under the lock means that a setter call made
            // during binding sets new bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CaseCategory caseCategoryCaseCategory = this.caseCategory;
        Drawable strikethroughName = null;
        String nameCaseCategory = null;
        boolean countGtZeroTxtBadgeViewAndroidanimColorpModel = false;
        Drawable txtBadgeJavaLangObjectNull = null;
        String stringValueOfTotalCase = null;
        int totalCase = 0;
        boolean countGtZero = false;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null category, totalCase stays 0 and the name stays null, so the name is
                // cleared, the badge shows "0" and gets the zero-count drawable.
                if (caseCategoryCaseCategory != null) {
                    totalCase = caseCategoryCaseCategory.getTotalCase();
                    nameCaseCategory = caseCategoryCaseCategory.getCategoryName();
                }


                // Example: a totalCase of 5 gives countGtZero true and the text "5"; a totalCase
                // of 0 or a negative total gives false.
                countGtZero = (totalCase) > (0);
                stringValueOfTotalCase = String.valueOf(totalCase);


            if ((dirtyFlags & 0x3L) != 0) {
                if (countGtZero) {
                    dirtyFlags |= 0x8L;
                }
                else {
                    dirtyFlags |= 0x4L;
                }
            }


                countGtZeroTxtBadgeViewAndroidanimColorpModel = countGtZero;

            // badge background depends on whether the category has any cases
            if (countGtZeroTxtBadgeViewAndroidanimColorpModel) {
                // The drawable is loaded through txtBadge's context on each pass, from a resource
                // id passed as an integer.
                txtBadgeJavaLangObjectNull = AppCompatResources.getDrawable(txtBadge.getContext(), 2131231026);
            }
            else {
                txtBadgeJavaLangObjectNull = AppCompatResources.getDrawable(txtBadge.getContext(), 2131231027);
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {

                // strikethroughName only carries the chosen drawable on to setBackground.
                strikethroughName = txtBadgeJavaLangObjectNull;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // All three setters run together whenever bit 0x1 or 0x2 is set; no single value is
            // skipped on its own.
            TextViewBindingAdapter.setText(this.name, nameCaseCategory);
            ViewBindingAdapter.setBackground(this.txtBadge, strikethroughName);
            TextViewBindingAdapter.setText(this.txtBadge, stringValueOfTotalCase);
        }
    }
}
