/*
 * Maps a toolbar layout's views into ActivityToolbarBinding. mapBindings fills six slots: slot 0
 * is the RelativeLayout root, and slots 1 to 5 come from the five numeric ids in sViewsWithIds.
 * The constructor clears the root tag, stores this binding on the root and calls invalidateAll.
 * The pass that call queues only zeroes mDirtyFlags.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for a layout with a RelativeLayout root. It declares no variables, so it only hands the
 * five mapped views up to ActivityToolbarBinding.
 */
public class ToolbarLayoutBinding extends ActivityToolbarBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each entry pairs a view resource id with its slot in the bindings array; the slot, not
        // the insertion order, decides which constructor argument receives the view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296271, 1);
        sViewsWithIds.put(2131297240, 2);
        sViewsWithIds.put(2131297241, 3);
        sViewsWithIds.put(2131296785, 4);
        sViewsWithIds.put(2131296733, 5);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    private long mDirtyFlags = -1L;

    public ToolbarLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ToolbarLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's parameter order, not slot order: slots 1 and 5 are the
        // two FrameLayouts, 4 the image view, 2 the Toolbar and 3 the text view.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[1]
            , (FrameLayout) bindings[5]
            , (AppCompatImageView) bindings[4]
            , (Toolbar) bindings[2]
            , (AppCompatTextView) bindings[3]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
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
            mDirtyFlags = 1;
        }
        requestRebind();
    }
    @Override
    @SuppressWarnings("unchecked")
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false since no observable is registered; the superclass was given zero local
        // fields.
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
       synchronized(this) {
               mDirtyFlags = 0;
       }
    }
}
