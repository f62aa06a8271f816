/*
 * Binds a layout that has a root LinearLayout, a RecyclerView, three TextViews and an
 * AppCompatButton, and passes the child views to PhotoGridBinding. There are no variables or
 * observed fields, so executeBindings only clears the dirty flag. invalidateAll,
 * hasPendingBindings and executeBindings coordinate through mDirtyFlags under the object's lock.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class CaseListBinding extends PhotoGridBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * mapBindings looks up each key as a view id and stores that view at the paired index. Index
     * 0, the root, is not listed.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131297041, 1);
        sViewsWithIds.put(2131296732, 2);
        sViewsWithIds.put(2131296730, 3);
        sViewsWithIds.put(2131296731, 4);
        sViewsWithIds.put(2131296414, 5);
    }
    private final LinearLayout mboundView0;
    /**
     * Starts at -1, with all bits set, so a new binding reports pending work until executeBindings
     * runs.
     */
    private long mDirtyFlags = -1L;

    public CaseListBinding(DataBindingComponent bindingComponent, View root) {
        // 6 is the size of the bindings array: the root plus the five listed views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private CaseListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatButton) bindings[5]
                , (TextView) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[2]
                , (RecyclerView) bindings[1]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tag that was read during mapping; setRootTag then stores this binding on the
        // root view so that DataBindingUtil can find it from there.
        this.mboundView0.setTag(null);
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
            // Sets the single dirty bit before scheduling a rebind. The lock keeps this write
            // consistent with executeBindings running on another thread.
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
