/*
 * Shows trucks in a RecyclerView using data binding: each row is inflated from item_truck, wrapped
 * in a BindingHolder, and given its Truck through the holder's binding instead of by setting views
 * directly.
 */
package com.peldetra.hexalitepa.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.data.Truck;
import com.peldetra.hexalitepa.databinding.BindingHolder;

import java.util.ArrayList;
import java.util.List;

public class TruckListAdapter extends RecyclerView.Adapter<BindingHolder> {

    /**
     * Holds the list passed to the constructor, not a copy, so changes the caller makes show up
     * the next time a row is bound.
     */
    private List<Truck> trucks;

    public TruckListAdapter(ArrayList<Truck> trucks) {
        this.trucks = trucks;
    }

    @Override
    public BindingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_truck, parent, false);
        return new BindingHolder(view);
    }

    @Override
    public void onBindViewHolder(BindingHolder holder, int position) {
        // 4 is the binding variable id the truck is bound to
        holder.getBinding().setVariable(4, trucks.get(position));
    }


    @Override
    public int getItemCount() {
        return trucks.size();
    }
}
