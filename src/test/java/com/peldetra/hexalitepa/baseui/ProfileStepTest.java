/*
 * Tests the profile step a driver fills in after login: phone, finish hour and truck. open signs
 * in, starts the step and waits until the server profile fills the form. Each test then edits the
 * form, picks a truck from the paged and searchable list, and presses continue. Outcomes are
 * checked on the stub server's users, driver profiles and trucks, on the stored truck preferences,
 * and on which activity starts.
 */
package com.peldetra.hexalitepa.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The profile step a driver reaches after login (LoginActivity starts it as startProfileStep does).
 */
public class ProfileStepTest extends DriverScreenTestBase {

    /**
     * Uses plain signIn, so no profile is stored beforehand. It returns only after the server's
     * phone number appears, so later edits are not overwritten when the profile loads.
     */
    private ProfileStepActivity open() throws Exception {
        signIn("driver1");
        Intent intent = new Intent(app, ProfileStepActivity.class);
        intent.putExtra("openFromPushNotificationCenter", false);
        ProfileStepActivity activity = Robolectric.buildActivity(ProfileStepActivity.class, intent).setup().get();
        // the profile from the server fills the form
        waitFor(() -> "+1-555-0101".equals(text(activity, R.id.edt_phone)));
        return activity;
    }

    @Test
    public void editPickTruckSaveAssignsTheTruckAndOpensHome() throws Exception {
        ProfileStepActivity activity = open();
        // The finish hour starts at the server's 18:00 before it is edited.
        assertEquals("18:00", text(activity, R.id.btn_time_picker));

        ((EditText) activity.findViewById(R.id.edt_phone)).setText("+1-555-0199");
        activity.findViewById(R.id.btn_time_picker).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the hour and minute, and the positive button applies them. The button
        // shows zero-padded HH:mm, so 20 and 5 become 20:05.
        picker.updateTime(20, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("20:05", text(activity, R.id.btn_time_picker));

        // the truck list: its pages of the trucks free for the driver load as it scrolls; then a
        // search by plate, and a tap on the one found
        activity.findViewById(R.id.btn_truck_select).performClick();
        // The list view exists only once the picker opens, hence the null check inside the wait.
        // The first page holds 10 trucks.
        waitFor(() -> activity.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 10);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.scrollToPosition(9);
        // Scrolling to the last row loads the next page. frame() lets layout run each round, and
        // 11 items means that page added one truck.
        waitFor(() -> frame() && list.getAdapter().getItemCount() == 11);
        pickTruck(activity, "RS-7006");

        activity.findViewById(R.id.btn_continue).performClick();
        Intent home = nextStarted(activity);
        assertEquals(ContentActivity.class.getName(), home.getComponent().getClassName());

        JsonObject user = server.find("users", "username", "driver1");
        assertEquals("+1-555-0199", user.get("phoneNumber").getAsString());
        // The finish hour is saved on the driver profile keyed by user id 101, and the chosen
        // truck gets driverId 101. The plate is stored in HexalitePrefDb along with the
        // assigned-truck flag.
        assertEquals("20:05", server.find("driverProfiles", "userId", "101").get("actualFinishHour").getAsString());
        assertEquals(101, server.find("trucks", "plateNumber", "RS-7006").get("driverId").getAsInt());
        assertTrue(AppPreferences.hasAssignedTruck(app));
        assertEquals("RS-7006", app.getSharedPreferences("HexalitePrefDb", 0).getString("TRUCK_PLATE_SELECTED", null));
    }

    @Test
    public void aTruckTakenMeanwhileIsNotAssignedAndTheStepStays() throws Exception {
        ProfileStepActivity activity = open();
        activity.findViewById(R.id.btn_truck_select).performClick();
        waitFor(() -> activity.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 10);
        pickTruck(activity, "RS-7006");
        // another driver takes it before this one saves
        server.find("trucks", "plateNumber", "RS-7006").addProperty("driverId", 301);

        activity.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> server.last("POST", "driver/assignTruck") != null);
        // The progress dialog closing marks the end of the failed save. No activity starts, the
        // step stays open, the truck keeps driver 301 and no truck is recorded.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(301, server.find("trucks", "plateNumber", "RS-7006").get("driverId").getAsInt());
        assertFalse(AppPreferences.hasAssignedTruck(app));
    }

    @Test
    public void blankPhoneOrPlateIsRefused() throws Exception {
        ProfileStepActivity activity = open();
        // no truck picked yet
        activity.findViewById(R.id.btn_continue).performClick();
        // The phone number is still filled in, so this message shows the plate being checked while
        // no truck is picked.
        waitFor(() -> shows(activity, activity.getString(R.string.msg_plate_number_required)));

        ((EditText) activity.findViewById(R.id.edt_phone)).setText(" ");
        activity.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> shows(activity, activity.getString(R.string.msg_phone_required)));
        assertNull(server.last("POST", "driver/finishCase"));
        assertNull(server.last("POST", "driver/assignTruck"));
    }

    /** In the open truck list: searches the plate and taps the one truck found. */
    private static void pickTruck(ProfileStepActivity activity, String plate) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        ((EditText) activity.findViewById(R.id.input_plate_number)).setText(plate);
        // Typing the plate filters the list. The wait needs both one adapter item and one laid-out
        // child, because the tap goes to a child view at its centre.
        waitFor(() -> frame() && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        tap(list, list.getChildAt(0));
        // The pick is complete only when the form shows the plate, so callers can press continue
        // straight after.
        waitFor(() -> plate.equals(text(activity, R.id.tv_plate_number)));
    }
}
