/*
 * Holds the views of a driver-list row as public fields, along with the two variables that a
 * subclass binds into them. The constructor receives views the subclass has already found and
 * stores them. The static inflate methods inflate the row layout through data binding; the shorter
 * one uses the app's default binding component.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.driverlist.assign.StatusTextProvider;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;
import com.peldetra.hexalitepa.view.AutofitTextView;

/**
 * Base binding for one driver row of the assignment list. A subclass supplies the variable setters
 * and the binding logic.
 */
public abstract class DriverItemBindingBase extends ViewDataBinding {

    /**
     * Public and final, so an adapter can reach the row's views directly without findViewById.
     */
    @NonNull
    public final AutofitTextView badgeEta;
    @NonNull
    public final AppCompatTextView lblDriverStatus;
    @NonNull
    public final AppCompatTextView lblName;
    @NonNull
    public final AppCompatTextView lblTruckPlateNo;
    @NonNull
    public final TableLayout tbInfo;
    @NonNull
    public final AppCompatTextView txtDriverStatus;
    @NonNull
    public final AppCompatTextView txtName;
    @NonNull
    public final AppCompatTextView txtTruckPlateNo;
    /**
     * Protected, so the subclass setters can store the variables that its executeBindings reads.
     */
    protected DriverViewModel mViewModel;
    protected StatusTextProvider mStatusFormatter;

    protected DriverItemBindingBase(Object _bindingComponent, View root, int localFieldCount
            , AutofitTextView badgeEta
            , AppCompatTextView lblDriverStatus
            , AppCompatTextView lblName
            , AppCompatTextView lblTruckPlateNo
            , TableLayout tbInfo
            , AppCompatTextView txtDriverStatus
            , AppCompatTextView txtName
            , AppCompatTextView txtTruckPlateNo
    ) {
        // localFieldCount is the number of observable fields the binding watches.
        super(_bindingComponent, root, localFieldCount);
        this.badgeEta = badgeEta;
        this.lblDriverStatus = lblDriverStatus;
        this.lblName = lblName;
        this.lblTruckPlateNo = lblTruckPlateNo;
        this.tbInfo = tbInfo;
        this.txtDriverStatus = txtDriverStatus;
        this.txtName = txtName;
        this.txtTruckPlateNo = txtTruckPlateNo;
    }

    public abstract void setViewModel(@Nullable DriverViewModel viewModel);

    public abstract void setStatusFormatter(@Nullable StatusTextProvider statusFormatter);

    @NonNull
    public static DriverItemBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the component registered with DataBindingUtil as the default.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DriverItemBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The layout id decides which row is inflated, and the resulting binding is returned as
        // this base type.
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_recycle_view_driver_list, root, attachToRoot, bindingComponent);
    }
}
