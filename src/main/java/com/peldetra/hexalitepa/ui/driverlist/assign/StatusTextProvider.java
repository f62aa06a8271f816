/*
 * Turns a driver status into its localized label using the given context's strings: null gives
 * null, ON_CASE and ON_BREAK get their own labels, and every other status falls back to the
 * available label.
 */
package com.peldetra.hexalitepa.ui.driverlist.assign;

import android.content.Context;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverStatus;

public class StatusTextProvider {

    private Context context;

    public StatusTextProvider(Context context) {
        this.context = context;
    }

    public String getStatusText(DriverStatus status) {
        if (status == null) {
            return null;
        }
        switch (status) {
            case ON_CASE:
                return context.getString(R.string.driver_status_on_case);
            case ON_BREAK:
                return context.getString(R.string.driver_status_on_break);
            default:
                return context.getString(R.string.driver_status_available);
        }
    }
}
