/*
 * Shows a TruckInfo's plate number in a list row. setVehicle stores the object and marks bit 0x1,
 * and invalidateAll marks 0x2. Whenever either bit is set, executeBindings reads the plateNumber
 * field directly and writes it to the single text view.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.peldetra.hexalitepa.data.TruckInfo;

public class VehiclePlateBindingImpl extends VehicleItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the icon comes from a view id, in slot 2; slots 0 and 1 are the root and the plate
        // text.
        sViewsWithIds.put(2131296759, 2);
    }

    private long mDirtyFlags = -1L;
    private final LinearLayout mboundView0;
    private final TextView mboundView1;

    public VehiclePlateBindingImpl(DataBindingComponent bindingComponent, View
            root) {
        // 3 slots, indexes 0 through 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private VehiclePlateBindingImpl(DataBindingComponent bindingComponent, View root, java.lang.Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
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
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 10 is the only variable accepted; others return false.
        if (10 == variableId) {
            setVehicle((com.peldetra.hexalitepa.data.TruckInfo) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setVehicle(TruckInfo Vehicle) {
        // The vehicle is a plain, unobserved field, so a change to plateNumber on the same object
        // shows only after setVehicle or invalidateAll runs again.
        this.vehicle = Vehicle;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking the snapshot and clearing it under the lock means a setVehicle during this
            // pass sets a fresh bit and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelVehiclePlateNumber = null;
        com.peldetra.hexalitepa.data.TruckInfo viewModelVehicle = vehicle;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null vehicle leaves the text null, which empties the plate view.
                if (viewModelVehicle != null) {
                    viewModelVehiclePlateNumber = viewModelVehicle.plateNumber;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: setVehicle(truck) sets 0x1, and 0x1 & 0x3 is nonzero, so the truck's
            // plateNumber is written to the text view.
            TextViewBindingAdapter.setText(this.mboundView1, viewModelVehiclePlateNumber);
        }

    }
}
