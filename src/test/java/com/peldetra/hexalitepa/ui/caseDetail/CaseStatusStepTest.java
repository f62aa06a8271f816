package com.peldetra.hexalitepa.ui.caseDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.vo.ServiceStatus;

import org.junit.Test;

/** The driver moves a case through its status steps from the case information screen. */
public class CaseStatusStepTest extends CaseScreenTestBase {

    private String storedStatus() {
        return IncidentCaseHelper.getIncidentCases(app).get(0).getTextCaseStatus();
    }

    private String serverStatus(int caseId) {
        return serverCase(caseId).get("caseStatus").getAsString();
    }

    @Test
    public void acceptAndStartAsksToCallTheCustomerThenReopensTheStartedCase() throws Exception {
        signIn("stepdriver2");
        fixAt(39.9301, 116.4299);
        CaseInformationActivityNew screen = open(caseIntent(1104));
        assertEquals("Accept and go", text(screen, R.id.btn_accept_and_go));

        screen.findViewById(R.id.btn_accept_and_go).performClick();
        assertEquals(screen.getString(R.string.message_customer_incident_known), message(dialog()));
        JsonObject sent = server.last("POST", "driver/acceptAndStartCase").json();
        assertEquals("39.9301", sent.getAsJsonObject("statusLocation").get("latitude").getAsString());
        assertTrue("distance to the breakdown", sent.get("driverDistance").getAsFloat() > 5);
        assertEquals("SERVICE_STARTED", serverStatus(1104));
        assertEquals("ON_PROCESS", serverCase(1104).get("caseCategory").getAsString());
        assertEquals("SERVICE_STARTED", storedStatus());

        press(AlertDialog.BUTTON_POSITIVE);
        Intent chooser = nextStarted(screen);
        Intent dial = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1-555-0114", dial.getDataString());

        shadowOf(screen).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        Intent reopened = nextStarted(screen);
        assertEquals(CaseInformationActivityNew.class.getName(), reopened.getComponent().getClassName());
        assertEquals(ServiceStatus.InProgress.getCode(), reopened.getIntExtra("caseStatus", -1));
        assertTrue(screen.isFinishing());
    }

    /** The case list has seen another case under way: the new one is only accepted, on hold. */
    @Test
    public void aNewRequestWhileAnotherCaseIsUnderWayIsAcceptedOnHold() throws Exception {
        signIn("stepdriver1");
        fixAt(39.9501, 116.4501);
        AppPreferences.setInProgress(app, true);
        CaseInformationActivityNew screen = open(caseIntent(1106));
        assertEquals("Holding", text(screen, R.id.btn_accept_and_go));

        screen.findViewById(R.id.btn_accept_and_go).performClick();
        waitFor(screen::isFinishing);
        assertEquals("ACCEPTED_BY_DRIVER", serverStatus(1106));
        assertEquals("PENDING_TO_START", serverCase(1106).get("caseCategory").getAsString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void arrivedOnSpotOpensThePhotoFlow() throws Exception {
        signIn("stepdriver1");
        fixAt(39.9001, 116.4001);
        CaseInformationActivityNew screen = open(caseIntent(1100));
        assertEquals("Arrived", text(screen, R.id.btn_accept_and_go));

        screen.findViewById(R.id.btn_accept_and_go).performClick();
        assertEquals(screen.getString(R.string.case_already_accepted), message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);

        Intent photos = nextStarted(screen);
        assertEquals(BaseCaseUIFlowActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(1100, photos.getIntExtra("caseId", 0));
        assertEquals(CaseStatus.ArrivedOnSpot.getType(), photos.getIntExtra("photoType", 0));
        assertEquals("ARRIVED_ON_SPOT", serverStatus(1100));
        assertEquals("ARRIVED_ON_SPOT", storedStatus());
        assertTrue(screen.isFinishing());
    }

    /**
     * After the photos of a step the photo flow reopens the case at its next step; each tap sends
     * that step, moves the case on and hands it back to the photo flow.
     */
    @Test
    public void laterStepsMoveTheCaseOnAndHandItBack() throws Exception {
        signIn("stepdriver1");
        fixAt(39.9120, 116.4120);
        step(1102, ServiceStatus.TowingLoad, "Vehicle loaded", "LOADING_COMPLETED");
        step(1102, ServiceStatus.ArriveDeliveryPoint, "Arrived at destination", "ARRIVED_AT_DELIVERY_POINT");
        step(1102, ServiceStatus.TowingDeliver, "Towing completed", "DELIVERED");
        step(1102, ServiceStatus.ServiceOver, "End service", "SERVICE_OVER");
        step(1103, ServiceStatus.Repair, "Start service", "REPAIR_COMPLETED");
        assertEquals(4, serverCase(1102).getAsJsonArray("statusHistory").size());
        assertEquals(39.912, serverCase(1103).getAsJsonObject("driverLocation").get("latitude").getAsDouble(), 1e-9);
    }

    private void step(int caseId, ServiceStatus at, String label, String next) throws Exception {
        CaseInformationActivityNew screen = open(caseIntent(caseId, at));
        assertEquals(label, text(screen, R.id.btn_accept_and_go));
        screen.findViewById(R.id.btn_accept_and_go).performClick();
        waitFor(screen::isFinishing);
        assertEquals(next, serverStatus(caseId));
        assertEquals(next, storedStatus());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(caseId, shadowOf(screen).getResultIntent().getIntExtra("caseId", 0));
    }

    @Test
    public void aStepWithoutALocationFixIsNotSent() throws Exception {
        signIn("stepdriver1");
        CaseInformationActivityNew screen = open(caseIntent(1100));

        screen.findViewById(R.id.btn_accept_and_go).performClick();
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(screen.getString(R.string.location_try_again), message(dialog()));
        assertNull(server.last("POST", "driver/arrivedOnSpotCase"));
        assertEquals("SERVICE_STARTED", serverStatus(1100));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aStepThatDoesNotFollowIsRefusedByTheServer() throws Exception {
        signIn("stepdriver1");
        fixAt(39.9001, 116.4001);
        CaseInformationActivityNew screen = open(caseIntent(1100, ServiceStatus.Repair));

        screen.findViewById(R.id.btn_accept_and_go).performClick();

        assertEquals("Case C-1100 is SERVICE_STARTED: repairCompletedCase is not allowed", message(dialog()));
        assertEquals("SERVICE_STARTED", serverStatus(1100));
        assertTrue(screen.findViewById(R.id.btn_accept_and_go).isEnabled());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aCaseCancelledByTheCallCentreGoesToTheCancellationPhotos() throws Exception {
        signIn("stepdriver1");
        fixAt(39.9001, 116.4001);
        CaseInformationActivityNew screen = open(caseIntent(1100));
        serverCase(1100).addProperty("caseStatus", "CANCELLED_BY_AGA");

        screen.findViewById(R.id.btn_accept_and_go).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Case C-1100 was cancelled by the call centre", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);

        Intent photos = nextStarted(screen);
        assertEquals(BaseCaseUIFlowActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(CaseStatus.CanceledStatus.getType(), photos.getIntExtra("photoType", 0));
        assertEquals(1100, photos.getIntExtra("caseId", 0));
        assertTrue(screen.isFinishing());
    }
}
