/*
 * Abstract holder for a vehicle list item that exposes the truck icon view and keeps the TruckInfo
 * a subclass displays.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.data.TruckInfo;

public abstract class VehicleItemBinding extends ViewDataBinding {

    public final androidx.appcompat.widget.AppCompatImageView icTruck;
    /**
     * Stays null until a subclass's setter stores it.
     */
    protected TruckInfo vehicle;

    protected VehicleItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , androidx.appcompat.widget.AppCompatImageView icTruck
    ) {
        super(_bindingComponent
                , _root
                , _localFieldCount);
        this.icTruck = icTruck;
    }

}
