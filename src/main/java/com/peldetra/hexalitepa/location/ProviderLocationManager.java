package com.peldetra.hexalitepa.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.R;

/**
 * class which manages location providers
 *
 */
public class ProviderLocationManager {

    // The minimum distance to change Updates
    public static final int MIN_DISTANCE = 50;

    // The minimum time between updates
    public static final int MIN_TIME_GPS = 60 * 5;
    public static final int MIN_TIME_NETWORK = 500;
    public static final int MIN_TIME_PASSIVE = 60 * 10;

    @SuppressWarnings("unused")
    private static final String TAG = "ProviderLocationManager";

    private static StringBuilder builder = new StringBuilder(20);

    /* last location */
    public static AMapLocation LAST_LOCATION;

    /**
     * Checks is location settings are enabled.
     *
     * @param context the context.
     * @return true if enabled, false otherwise.
     */
    public static boolean isLocationEnabled(Context context) {
        return LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Shows the GPS disabled info dialog if GPS is not enabled.
     *
     * @param context the context.
     * @return the alert dialog for GPS status, or null if location is enabled.
     */
    public static AlertDialog showGpsDisabledDialog(final Context context) {
        AlertDialog alertDialog = null;
        if (!isLocationEnabled(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.app_enable_gps))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.open_location_settings),
                            (dialog, id) -> {
                                dialog.dismiss();
                                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            });

            alertDialog = builder.create();
            alertDialog.show();

        }
        return alertDialog;
    }

    /**
     * Checks if the given location is valid.
     *
     * @param location the location to be validated.
     * @return true if valid, false otherwise.
     */
    private static boolean isValidLocation(Location location) {
        return (location != null) && (location.getLongitude() != 0) && (location.getLatitude() != 0);
    }


    /**
     * @param lastLocation the lastLocation to set
     */
    public static synchronized void setLastLocation(AMapLocation lastLocation) {
        if (isValidLocation(lastLocation)) {
            LAST_LOCATION = lastLocation;
        }
    }

    /**
     * @return the lastLocation
     */
    public static synchronized AMapLocation getLastLocation() {
        return LAST_LOCATION != null ? LAST_LOCATION : new AMapLocation("AMapLocation");
    }

}
