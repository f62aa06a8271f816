/*
 * Binds a list row layout with title and text labels, a delete view, badge and category views and
 * a RecyclerView of badges, passing each of them to the PhotoCaptureBinding parent. No variables
 * are bound and no fields are observed, so invalidateAll is the only place the dirty flag is set
 * and executeBindings only clears it. The views keep what the layout gave them until a caller
 * changes them through the parent's fields.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetra.hexalitepa.R;

public class ListItemBinding extends com.peldetra.hexalitepa.databinding.PhotoCaptureBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each id maps to a slot in the array from mapBindings; with slot 0 as the root, this
        // needs the 7 slots requested in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lblText, 1);
        sViewsWithIds.put(R.id.btnDeleteScan, 2);
        sViewsWithIds.put(R.id.btnViewBadge, 3);
        sViewsWithIds.put(R.id.btnViewCategory, 4);
        sViewsWithIds.put(R.id.lblTitle, 5);
        sViewsWithIds.put(R.id.rvBadges, 6);
    }

    // views
    private final LinearLayout mboundView0;

    private long mDirtyFlags = -1L;

    public ListItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ListItemBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Casts must match the view types in the layout, for example slot 3 (btnViewBadge) as an
        // ImageView and slot 6 (rvBadges) as a RecyclerView; a mismatch throws ClassCastException
        // during construction.
        super(bindingComponent, root, 0
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (ImageView) bindings[3]
                , (TextView) bindings[2]
                , (RecyclerView) bindings[6]
                , (TextView) bindings[1]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);

        setRootTag(root);
        // Leaves 0x1 set, so the first executeBindings pass runs and clears it even though it
        // changes no view.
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
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist here, so every id is answered true without being stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
