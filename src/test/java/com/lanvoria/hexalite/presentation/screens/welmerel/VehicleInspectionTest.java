/*
 * Drives the vehicle inspection form of a breakdown. The form opens from case 5001's photo screen
 * after the breakdown photo, loads any answers, and on Save posts them to the stub server, which
 * marks the inspection submitted. openInspection opens the form and lets the main looper run once
 * so the answers loaded on opening are in place before the assertions. The tests cover a fresh
 * form, a draft kept on the device after Cancel, answers surviving rotation, a failed submit, and
 * the read-only view reached from the repair-shop step of case 5002.
 */
package com.lanvoria.hexalite.presentation.screens.welmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanvoria.hexalite.presentation.screens.WelmerelTestBase;
import com.lanvoria.hexalite.presentation.screens.signature.rd.WelmerelRdSignatureActivity;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.ui.CaseCategoryPhotoActivity;
import com.peldetra.hexalitepa.data.CaseStatus;

import org.junit.Test;

/**
 * The vehicle inspection of a breakdown, opened from the case's photo screen.
 */
public class VehicleInspectionTest extends WelmerelTestBase {

    private WelmerelVehicleInspectionActivity openInspection(CaseCategoryPhotoActivity screen) {
        tap(welmerelButton(screen));
        WelmerelVehicleInspectionActivity form = opened(screen, WelmerelVehicleInspectionActivity.class);
        // The condition is already true, so waitFor skips its loop and only idles the main looper
        // once, delivering what the form fetched on opening.
        waitFor(() -> true);
        return form;
    }

    @Test
    public void driverAnswersAndSubmitsTheInspection() throws Exception {
        signIn("welmerel1");
        CaseCategoryPhotoActivity screen = breakdownScreenWithPhoto(5001);
        WelmerelVehicleInspectionActivity form = openInspection(screen);

        // nothing stored and nothing on the server: an empty form, with the breakdown photo
        assertEquals(1, server.received().stream().filter(r -> r.path.endsWith("driver/welmerel/answer/bd/5001")).count());
        // With nothing loaded, no option starts selected.
        assertFalse(((RadioButton) form.findViewById(R.id.radio_button_windows_closed_yes)).isChecked());
        // The damage list holds one entry, the breakdown photo taken before.
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.recycler_view_damage_detail)).getAdapter().getItemCount());
        // Each click sets one answer, and a single click on a checkbox ticks it.
        form.findViewById(R.id.radio_button_windows_closed_yes).performClick();
        form.findViewById(R.id.radio_button_vehicle_have_keys_no).performClick();
        form.findViewById(R.id.radio_button_vehicle_is_wading_no).performClick();
        form.findViewById(R.id.check_box_vehicle_chassis_oil_spill).performClick();
        form.findViewById(R.id.check_box_at_night).performClick();
        form.findViewById(R.id.check_box_rainy_day).performClick();
        ((EditText) form.findViewById(R.id.edit_text_damage_description)).setText("Dent in the bumper");
        form.findViewById(R.id.button_save).performClick();
        waitFor(form::isFinishing);

        JsonObject answers = server.find("welmerel", "caseId", "5001").getAsJsonObject("answers");
        assertEquals("YES", answers.get("windowsClosed").getAsString());
        assertEquals("NO", answers.get("vehicleHasKey").getAsString());
        // Checkbox answers are sent as JSON arrays of codes, and radio answers as single strings.
        assertEquals("[\"OIL_LEAK\"]", answers.get("engineCompartments").toString());
        assertEquals("[\"NIGHT_TIME\",\"RAINY\"]", answers.get("vehicleEnvironments").toString());
        assertEquals("Dent in the bumper", answers.get("comment").getAsString());
        // Saving moves the case to BD_INSPECTION_SUBMITTED on the server.
        assertEquals("BD_INSPECTION_SUBMITTED", server.find("welmerel", "caseId", "5001").get("status").getAsString());

        // back on the photo screen the case's status is read again
        returnResult(screen, form);
        // Handing the form's result back makes the photo screen fetch the case again, so requests
        // to that path reach two.
        waitFor(() -> server.received().stream().filter(r -> r.path.endsWith("driver/welmerel/5001")).count() == 2);
    }

    @Test
    public void unfinishedInspectionIsKeptAsDraft() throws Exception {
        signIn("welmerel1");
        CaseCategoryPhotoActivity screen = breakdownScreenWithPhoto(5001);
        WelmerelVehicleInspectionActivity form = openInspection(screen);
        form.findViewById(R.id.radio_button_vehicle_have_keys_yes).performClick();
        form.findViewById(R.id.check_box_universal_wheel).performClick();
        // Cancel closes the form without posting anything.
        form.findViewById(R.id.button_cancel).performClick();
        waitFor(form::isFinishing);
        returnResult(screen, form);

        // Opening the form again restores exactly the answers given before Cancel and leaves
        // untouched ones unset.
        WelmerelVehicleInspectionActivity again = openInspection(screen);
        assertTrue(((RadioButton) again.findViewById(R.id.radio_button_vehicle_have_keys_yes)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.check_box_universal_wheel)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.check_box_auxiliary_wheel)).isChecked());
        // the draft is read from the device; the server is not asked again
        assertEquals(1, server.received().stream().filter(r -> r.path.endsWith("driver/welmerel/answer/bd/5001")).count());
        // No inspection was ever posted.
        assertNull(server.last("POST", "driver/welmerel/answer/bd"));
    }

    @Test
    public void answersStayWhenThePhoneIsTurned() throws Exception {
        signIn("welmerel1");
        CaseCategoryPhotoActivity screen = breakdownScreenWithPhoto(5001);
        WelmerelVehicleInspectionActivity form = openInspection(screen);
        form.findViewById(R.id.radio_button_vehicle_have_keys_yes).performClick();
        form.findViewById(R.id.check_box_universal_wheel).performClick();

        // turned recreates the form as rotating the device would, and the answers must survive
        // that.
        WelmerelVehicleInspectionActivity turned = turned(form);
        assertTrue(((RadioButton) turned.findViewById(R.id.radio_button_vehicle_have_keys_yes)).isChecked());
        assertTrue(((CheckBox) turned.findViewById(R.id.check_box_universal_wheel)).isChecked());
    }

    @Test
    public void failedSubmitShowsAnErrorAndKeepsTheForm() throws Exception {
        signIn("welmerel1");
        CaseCategoryPhotoActivity screen = breakdownScreenWithPhoto(5001);
        WelmerelVehicleInspectionActivity form = openInspection(screen);
        form.findViewById(R.id.radio_button_windows_closed_no).performClick();
        server.stop();
        // dialogAfter performs the click and returns the dialog it brings up, here the server
        // error message.
        AlertDialog error = dialogAfter(form.findViewById(R.id.button_save)::performClick);
        assertEquals(app.getString(R.string.message_server_error),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());

        // The form stays open with its answer, and the server holds no record for the case.
        assertFalse(form.isFinishing());
        assertTrue(((RadioButton) form.findViewById(R.id.radio_button_windows_closed_no)).isChecked());
        assertNull(server.find("welmerel", "caseId", "5001"));
        server.start();
    }

    @Test
    public void repairShopStepShowsTheSubmittedInspectionReadOnly() throws Exception {
        signIn("welmerel1");
        CaseCategoryPhotoActivity screen = caseScreen(5002, CaseStatus.ArrivedAtDeliveryPointStatus);
        tap(welmerelButton(screen));
        // The repair-shop step is the way into the already submitted inspection of case 5002.
        WelmerelRdSignatureActivity repair = opened(screen, WelmerelRdSignatureActivity.class);

        tap(repair.findViewById(R.id.button_view_inspection));
        // The form is launched from the intent the step started, and the looper is idled once so
        // the server's answers fill it.
        WelmerelVehicleInspectionActivity form = launch(nextStarted(repair));
        waitFor(() -> true);

        // the answers the server holds for the case (seed: windows closed, no key, oil leak, ...)
        assertTrue(((RadioButton) form.findViewById(R.id.radio_button_windows_closed_yes)).isChecked());
        assertTrue(((RadioButton) form.findViewById(R.id.radio_button_vehicle_have_keys_no)).isChecked());
        assertTrue(((CheckBox) form.findViewById(R.id.check_box_vehicle_chassis_oil_spill)).isChecked());
        assertTrue(((CheckBox) form.findViewById(R.id.check_box_universal_wheel)).isChecked());
        assertTrue(((CheckBox) form.findViewById(R.id.check_box_rainy_day)).isChecked());
        assertEquals("Scratch on the left door", ((TextView) form.findViewById(R.id.edit_text_damage_description)).getText().toString());
        // nothing can be changed or sent
        assertFalse(form.findViewById(R.id.radio_button_windows_closed_no).isEnabled());
        assertFalse(form.findViewById(R.id.check_box_dirty).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.button_save).getVisibility());
        form.findViewById(R.id.button_back).performClick();
        assertTrue(form.isFinishing());
    }
}
