/*
 * Callbacks for choosing a truck by plate number and for a position change.
 */
package com.peldetra.hexalitepa.adapter;

public interface TruckActionListener {
    void onSelected(String plateNumber);

    void onPositionChanged(int position);
}
