/*
 * Binds a layout made of an AppBarLayout root, a Toolbar and a title text view, and hands these
 * views to AppBarToolbarBinding. There are no variables or observed fields, so a rebind only
 * clears mDirtyFlags. invalidateAll, hasPendingBindings and executeBindings share that flag under
 * the object's lock.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

public class ToolbarBinding extends AppBarToolbarBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Indices 1 and 2 must match the casts to Toolbar and AppCompatTextView in the private
        // constructor.
        sViewsWithIds.put(2131297240, 1);
        sViewsWithIds.put(2131297241, 2);
    }

    private long mDirtyFlags = -1L;

    public ToolbarBinding(DataBindingComponent bindingComponent, View root) {
        // There are 3 slots: the AppBarLayout root at index 0 plus the two listed views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppBarLayout) bindings[0]
                , (Toolbar) bindings[1]
                , (AppCompatTextView) bindings[2]
        );
        // appbar is the superclass field set from bindings[0]. Clearing its tag and storing the
        // root tag make this binding reachable from the root view.
        this.appbar.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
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
            mDirtyFlags = 0x1L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
