/*
 * Binds each DriverViewModel in a list to an inflated driver row through data binding, and reports
 * row taps to a DriverSelectListener. onCreateViewHolder inflates the binding and wraps it in a
 * holder. onBindViewHolder sets the model, a status formatter and a click listener on that
 * binding.
 */
package com.peldetra.hexalitepa.ui.driverlist.assign;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peldetra.hexalitepa.databinding.DriverItemBindingBase;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays drivers and makes a call to the
 * specified {@link DriverListFragment.DriverSelectListener}.
 */
public class DriverListAdapter extends RecyclerView.Adapter<DriverListAdapter.DriverViewHolder> {

    /**
     * Kept by reference, not copied: the owner of the list changes it and must notify the adapter
     * before the rows show the change.
     */
    private final List<DriverViewModel> mValues;
    private final DriverListFragment.DriverSelectListener mListener;

    public DriverListAdapter(List<DriverViewModel> items, DriverListFragment.DriverSelectListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public DriverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        DriverItemBindingBase binding = DriverItemBindingBase.inflate(layoutInflater, parent, false);
        DriverViewHolder holder = new DriverViewHolder(binding);
        return holder;
    }

    private void onItemClicked(DriverViewModel driverViewModel, View v) {
        mListener.onDriverSelected(driverViewModel);
    }

    @Override
    public void onBindViewHolder(final DriverViewHolder holder, int position) {
        final DriverViewModel driverViewModel = mValues.get(position);
        holder.binding.setViewModel(driverViewModel);
        // A new StatusTextProvider is built on every bind, from the row's own context.
        holder.binding.setStatusFormatter(new StatusTextProvider(holder.binding.getRoot().getContext()));
        // The lambda captures the model bound at this position; rebinding the holder replaces the
        // listener, so a tap reports the row's current model.
        holder.binding.getRoot().setOnClickListener(v -> onItemClicked(driverViewModel, v));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class DriverViewHolder extends RecyclerView.ViewHolder {
        DriverItemBindingBase binding;

        public DriverViewHolder(DriverItemBindingBase binding) {
            super(binding.getRoot());
            this.binding = binding;

        }

    }

}
