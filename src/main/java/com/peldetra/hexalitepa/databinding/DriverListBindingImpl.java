/*
 * Concrete binding for the driver list layout. It has no variables or expressions of its own, and
 * its only work is keeping the included app bar binding up to date. mapBindings fills a 6-slot
 * array: slot 0 is the root, slot 1 the included binding, and slots 2 to 5 the views listed in
 * sViewsWithIds. Dirty bit 0x2 comes from invalidateAll and bit 0x1 from a change reported by the
 * include. executeBindings clears both and forwards the pass to the include.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.R;

public class DriverListBindingImpl extends DriverListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six slots for the whole layout. setIncludes places the view_appbar_with_tabs layout,
        // included from the root at index 0, into slot 1 of the bindings array.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, new String[]{"view_appbar_with_tabs"}, new int[]{1}, new int[]{R.layout.view_appbar_with_tabs});
        sViewsWithIds = new SparseIntArray();
        // Views that have ids but no expressions take slots 2 to 5 of the bindings array.
        sViewsWithIds.put(R.id.container, 2);
        sViewsWithIds.put(R.id.buttonsLayout, 3);
        sViewsWithIds.put(R.id.driverListButtonDecline, 4);
        sViewsWithIds.put(R.id.driverListButtonAccept, 5);
    }

    public DriverListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private DriverListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves local field 0 for the included binding. This is the id
        // onFieldChange switches on.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[3]
            , (com.peldetra.hexalitepa.view.NonSwipeableViewPager) bindings[2]
            , (androidx.appcompat.widget.AppCompatButton) bindings[5]
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (com.peldetra.hexalitepa.databinding.TabbedAppBarBinding) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            );
        // Registers the include as a child, so its changes are reported back here through
        // onFieldChange.
        setContainedBinding(this.include);
        this.mainContent.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Invalidating this binding also invalidates the include. That way a full refresh
                // reaches the app bar views too.
                mDirtyFlags = 0x2L;
        }
        this.include.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work when either this binding or the include still needs a pass.
        if (this.include.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any id and stores nothing, because this layout has no variables to set.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the include. Any other id is ignored.
        switch (localFieldId) {
            case 0 :
                return onIncludeChanged((com.peldetra.hexalitepa.databinding.TabbedAppBarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onIncludeChanged(TabbedAppBarBinding Include, int fieldId) {
        switch (fieldId) {
            // 0 marks a change of the whole included binding
            case 0: {
                synchronized(this) {
                        // Marks the include as changed so the next pass is run.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are cleared without being read, because the only work left is the include's
        // own pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(this.include);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): include
        flag 1 (0x2L): null
    flag mapping end*/
}
