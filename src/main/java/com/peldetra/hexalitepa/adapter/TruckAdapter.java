/*
 * RecyclerView adapter that shows a list of trucks. It inflates one item_truck view per row and
 * binds the TruckInfo at each position into that row through data binding.
 */
package com.peldetra.hexalitepa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.databinding.BindingViewHolder;
import com.peldetra.hexalitepa.data.TruckInfo;

import java.util.ArrayList;
import java.util.List;

public class TruckAdapter extends RecyclerView.Adapter<BindingViewHolder> {

    /**
     * Keeps the caller's list itself, not a copy, so after changing it the caller has to call the
     * notify methods. The list must not be null, because getItemCount reads its size.
     */
    private List<TruckInfo> trucks;

    public TruckAdapter(ArrayList<TruckInfo> trucks) {
        this.trucks = trucks;
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        // 10 is the data binding variable id of the truck item
        holder.getBinding().setVariable(10, trucks.get(position));
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = inflater.inflate(R.layout.item_truck, parent, false);

        BindingViewHolder holder = new BindingViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return trucks.size();
    }
}
