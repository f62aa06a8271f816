/*
 * Holds the reminder flag and time that ReminderRequest nests under its "reminder" JSON key.
 */
package com.peldetra.hexalitepa.ui.driverlist.viewmodels;

public class ReminderDetail {
    private boolean notRequired;
    private int reminderTime;

    public ReminderDetail(boolean notRequired,
                          int reminderTime) {
        this.notRequired = notRequired;
        this.reminderTime = reminderTime;
    }
}
