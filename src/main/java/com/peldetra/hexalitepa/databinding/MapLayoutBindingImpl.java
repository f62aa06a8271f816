/*
 * Concrete binding for the map layout. It carries no variables or binding expressions, so its
 * dirty-flag cycle only schedules and clears a single bit. mapBindings fills 4 slots: the root
 * FrameLayout at 0 and the three id-mapped views at 1 to 3. These are then cast and passed to
 * MapLayoutBinding by position.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.R;

public class MapLayoutBindingImpl extends MapLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The slots here decide the casts below. The navigation icon is in slot 2 and the contact
        // icon in slot 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.caseDetailMap, 1);
        sViewsWithIds.put(R.id.mapViewStartNavigation, 2);
        sViewsWithIds.put(R.id.mapViewStartContact, 3);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;

    public MapLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: one for the root plus one for each of the three mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private MapLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[3] is passed before bindings[2] because the base constructor expects contact
        // before navigation. The sViewsWithIds mapping puts contact in 3 and navigation in 2.
        super(bindingComponent, root, 0
            , (com.amap.api.maps2d.MapView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the tag that mapBindings used on the root child, leaving it free.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag. It just marks that a pass is pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any id and stores nothing, because there are no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to bind, so the pass only clears the pending bit that
        // hasPendingBindings reports.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
