/*
 * Request body that wraps one ReminderDetail under the JSON key "reminder", built from the two
 * constructor values.
 */
package com.peldetra.hexalitepa.ui.driverlist.viewmodels;

import com.google.gson.annotations.SerializedName;

public class ReminderRequest {
    @SerializedName("reminder")
    private ReminderDetail scheduleCaseReminderDetailObject;

    public ReminderRequest(boolean notRequired, int reminderTime) {
        scheduleCaseReminderDetailObject = new ReminderDetail(notRequired, reminderTime);
    }
}
