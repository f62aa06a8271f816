/*
 * Maps the map layout's views into CaseDetailMapBinding and binds no data. The constructor lets
 * mapBindings collect the root and three id-found views, clears the root's tag, records the
 * binding on the root and calls invalidateAll. Because there are no variables, executeBindings
 * only zeroes the dirty flags, and hasPendingBindings turns false after that first pass.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.amap.api.maps2d.MapView;
import com.peldetra.hexalitepa.R;

public class CaseDetailMapBindingImpl extends CaseDetailMapBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots must match the casts in the private constructor: 1 is the label, 2 the map and 3
        // the assign button, while slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.driver_map_label, 1);
        sViewsWithIds.put(R.id.case_detail_map, 2);
        sViewsWithIds.put(R.id.btn_case_assign, 3);
    }
    private long mDirtyFlags = -1L;

    public CaseDetailMapBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CaseDetailMapBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppCompatButton) bindings[3]
            , (MapView) bindings[2]
            , (AppCompatTextView) bindings[1]
            , (RelativeLayout) bindings[0]
            );
        // Clears the plain tag mapBindings used to locate the root; setRootTag then records this
        // binding on the root view.
        this.rootMap.setTag(null);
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
        // Always false, because the superclass was given zero local fields and no observable is
        // registered.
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
