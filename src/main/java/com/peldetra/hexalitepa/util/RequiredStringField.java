package com.peldetra.hexalitepa.util;

import android.app.Activity;

public class RequiredStringField {
    int messageRes;
    String value;

    public RequiredStringField(String value, int messageRes) {
        this.value = value;
        this.messageRes = messageRes;
    }


    /**
     * Validate some String do not have blank content. Use SnackbarHelper.showSnackbarRes
     * @param activity Activity context to use in runOnUi, to show snack bar.
     * @param strings Array of RequiredStringField
     * @return false if a value is blank, true otherwise
     */
    public static boolean validateStrings(final Activity activity, final RequiredStringField ...strings){
        for (final RequiredStringField str : strings) {

            // Null, empty and whitespace-only values all count as blank.
            if (str.value==null || str.value.length()==0 || str.value.trim().length()==0){
                // Shown on the UI thread, so callers may validate from a background thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SnackbarHelper.showSnackbarRes(activity,
                                str.messageRes, SnackbarHelper
                                        .SnackbarType.ALERT);
                    }
                });

                // The first blank value ends validation, so later fields are not checked and only
                // one message appears.
                return false;
            }

        }
        return true;
    }
}
