/*
 * Opens a time picker preset to the current hour and minute and passes either the chosen time or a
 * cancellation to an optional callback.
 */
package com.peldetra.hexalitepa.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

public class TimePickerHelper {

    public interface TimePickerCallback {
        void onTimeSet(int hour, int min);

        void onCancel2();
    }

    public static void showTimePicker(final Context context, final TimePickerCallback callback) {
        // Get Current Time
        Calendar c = Calendar.getInstance();
        TimePickerDialog
                timePickerDialog =
                new TimePickerDialog(context, (view, hourOfDay, minute) -> {
                    if (callback != null) {
                        callback.onTimeSet(hourOfDay, minute);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

        // A cancellation reports through onCancel2; with a null callback, both outcomes pass
        // silently.
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel2();
                }
            }
        });
        // Makes back press cancel the picker, which then reaches onCancel2.
        timePickerDialog.setCancelable(true);
        timePickerDialog.show();
    }
}
