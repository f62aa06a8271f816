/*
 * Adapter that shows the fragment's driver list, keeping a reference to the list it is given
 * rather than a copy. Changes to that list appear only after notifyDataSetChanged. Each bind sets
 * the row's view model, a new DriverItemPresenter and a click listener that hands the bound driver
 * to DriverClickListener.
 */
package com.peldetra.hexalitepa.ui.driverlist.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peldetra.hexalitepa.databinding.DriverItemBinding;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays {@link DriverViewModel} items and
 * reports clicks to the given {@link DriverListItemFragment.DriverClickListener}.
 */
public class DriverListItemRecyclerViewAdapter extends
        RecyclerView.Adapter<DriverListItemRecyclerViewAdapter.ViewHolder> {

    private final List<DriverViewModel> mValues;
    private final DriverListItemFragment.DriverClickListener mListener;

    public DriverListItemRecyclerViewAdapter(List<DriverViewModel> items, DriverListItemFragment.DriverClickListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The click lambda captures the driver at bind time; rebinding a recycled row replaces
        // both the listener and the presenter.
        final DriverViewModel driver = mValues.get(position);
        holder.binding.setViewModel(driver);

        holder.binding.setPresenter(new DriverItemPresenter(holder.binding.getRoot().getContext()));
        holder.binding.getRoot().setOnClickListener(v -> mListener.onDriverClicked(driver));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, as RecyclerView adds the row itself.
        DriverItemBinding binding = DriverItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        DriverItemBinding binding;

        public ViewHolder(DriverItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
