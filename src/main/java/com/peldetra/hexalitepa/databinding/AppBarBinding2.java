/*
 * Binds an app bar layout that holds a toolbar, a text view and a tab layout, with no variables
 * and no observed fields, so its binding cycle only tracks whether a pass is pending. The
 * constructor maps the views into four slots, hands them to the superclass and then marks
 * everything dirty. executeBindings later clears that flag without writing to any view.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class AppBarBinding2 extends TabbedAppBarBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are matched against view ids during mapBindings, and each value is the slot that view
     * takes in the bindings array; slot 0 is kept for the root.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131297240, 1);
        sViewsWithIds.put(2131297241, 2);
        sViewsWithIds.put(2131297150, 3);
    }

    /**
     * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
     * invalidateAll narrows the flags to 0x1.
     */
    private long mDirtyFlags = -1L;

    public AppBarBinding2(DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: index 0 is the root view and indices 1 to 3 come from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private AppBarBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.google.android.material.appbar.AppBarLayout) bindings[0], (com.google.android.material.tabs.TabLayout) bindings[3], (androidx.appcompat.widget.Toolbar) bindings[1]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        );
        // Clears the tag that mapBindings read from the root, before setRootTag attaches this
        // binding to it.
        this.appbar.setTag(null);
        setRootTag(root);
        invalidateAll();

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default :
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no variables to apply, clearing the flag is the whole binding pass;
            // hasPendingBindings then returns false until invalidateAll sets 0x1 again.
            mDirtyFlags = 0;
        }
    }
}
