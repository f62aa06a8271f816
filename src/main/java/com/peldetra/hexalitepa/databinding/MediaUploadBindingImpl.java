/*
 * Binds the media upload layout without variables of its own; its only work is driving an included
 * app bar binding. Invalidation, the pending check and execution are each forwarded to that child,
 * so the app bar refreshes whenever this binding does.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class MediaUploadBindingImpl extends MediaUploadBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // Declares one include under the root in slot 0, whose binding lands in slot 1; the last
        // array holds the include's layout id.
        sIncludes.setIncludes(0, new String[]{"view_appbar"}, new int[]{1}, new int[]{2131493106});
        sViewsWithIds = new SparseIntArray();
        // Slots 2 to 5 come from view ids and are cast to the error text, the list and the two
        // buttons.
        sViewsWithIds.put(2131296890, 2);
        sViewsWithIds.put(2131296857, 3);
        sViewsWithIds.put(2131296409, 4);
        sViewsWithIds.put(2131296410, 5);
    }

    private long mDirtyFlags = -1L;
    private final AppBarToolbarBinding mboundView0;

    public MediaUploadBindingImpl(DataBindingComponent bindingComponent, View
            root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private MediaUploadBindingImpl(DataBindingComponent bindingComponent, View root, java.lang.Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
                , (androidx.appcompat.widget.AppCompatButton) bindings[4]
                , (androidx.appcompat.widget.AppCompatButton) bindings[5]
                , (android.widget.ExpandableListView) bindings[3]
                , (android.widget.TextView) bindings[2]
        );
        this.activityMediaUpload.setTag(null);
        this.mboundView0 = (AppBarToolbarBinding) bindings[1];
        // Registers the include as a child of this binding.
        setContainedBinding(this.mboundView0);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        mboundView0.invalidateAll();

        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The binding counts as pending if either this binding or the app bar has work.
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Reports every id as set and stores nothing.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Dirty bits are cleared without being read, since nothing here depends on them; the
            // app bar then runs its own pending bindings.
            mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(mboundView0);
    }
}
