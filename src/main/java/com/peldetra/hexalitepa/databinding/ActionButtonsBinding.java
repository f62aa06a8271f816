/*
 * Binds a dialog layout that has a title text and two buttons, putting each view with an id into a
 * numbered slot and passing them to the DialogBinding parent. It has no variables and observes no
 * fields, so its rebinding cycle only toggles a dirty flag. The constructor calls invalidateAll,
 * which sets the flag and requests a rebind, and executeBindings clears the flag without touching
 * any view.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.R;

public class ActionButtonsBinding extends DialogBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot numbers index the array that mapBindings returns; slot 0 is the root LinearLayout,
        // so 4 slots cover it plus these three ids.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTitle, 1);
        sViewsWithIds.put(R.id.btnStopCapture, 2);
        sViewsWithIds.put(R.id.btnAddReport, 3);
    }

    // views
    private final LinearLayout mboundView0;

    /**
     * All bits are set at first, so hasPendingBindings is true before the constructor's
     * invalidateAll runs.
     */
    private long mDirtyFlags = -1L;

    public ActionButtonsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ActionButtonsBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slots 2 and 3 (btnStopCapture, btnAddReport) and slot 1 (tvTitle) are cast and passed in
        // the order the DialogBinding constructor takes them.
        super(bindingComponent, root, 0
                , (AppCompatButton) bindings[2]
                , (AppCompatButton) bindings[3]
                , (AppCompatTextView) bindings[1]
        );
        // Clears the tag that mapBindings read from the root; setRootTag then attaches this
        // binding to the root view.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);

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
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        // With nothing to bind, only the dirty flag is reset, which makes hasPendingBindings
        // return false.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
