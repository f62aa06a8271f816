/*
 * Shows long-duration snackbars on the activity's content view with the exception_alert
 * background. One variant adds an action that opens this app's system settings page. The resource
 * variant resolves the string first and then delegates.
 */
package com.peldetra.hexalitepa.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.peldetra.hexalitepa.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {

    private final static String TAG = "u";

    public enum SnackbarType {
        ALERT
    }

    public static void showSnackbarRes(final Activity activity, int resId, SnackbarType snackbarType) {
        String message = activity.getString(resId);
        showSnackbar(activity, message, snackbarType);
    }

    public static void showSnackbar(final Activity activity, String message, SnackbarType snackbarType) {
        // Anchoring to android.R.id.content lets Snackbar find its parent in any activity layout.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundResource(R.color.exception_alert);
        snackbar.show();
    }

    public static void showSnackbarWithSettings(final Activity activity, String message, SnackbarType snackbarType) {
        // The action builds a package: URI from the app's own package name, the form
        // ACTION_APPLICATION_DETAILS_SETTINGS needs to open this app's details page.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction(activity.getResources().getString(R.string.go_to_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.parse("package:" + activity.getApplication().getApplicationInfo().packageName)));
                    }
                }).setActionTextColor(activity.getResources().getColor(R.color.logoTextColor, null));
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundResource(R.color.exception_alert);
        snackbar.show();
    }
}
