/*
 * Holds the views of a truck search screen: a plate number input, a RecyclerView, a
 * SwipeRefreshLayout and the tvNoTruck text view.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class TruckSearchBinding extends ViewDataBinding {

    protected TruckSearchBinding(Object _bindingComponent, View root, int localFieldCount
            , AppCompatEditText inputPlateNumber
            , RecyclerView recyclerView
            , SwipeRefreshLayout swiperefreshlayout
            , TextView tvNoTruck
    ) {
        // The final fields declared below are assigned here. Java requires each one to be set
        // exactly once in the constructor, wherever it appears in the file.
        super(_bindingComponent, root, localFieldCount);
        this.inputPlateNumber = inputPlateNumber;
        this.recyclerView = recyclerView;
        this.swiperefreshlayout = swiperefreshlayout;
        this.tvNoTruck = tvNoTruck;
    }

    @NonNull
    public final AppCompatEditText inputPlateNumber;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SwipeRefreshLayout swiperefreshlayout;
    @NonNull
    public final TextView tvNoTruck;
}
