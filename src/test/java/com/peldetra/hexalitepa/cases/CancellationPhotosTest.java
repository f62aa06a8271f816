/*
 * Drives a cancelled case from the flow activity through the category photo screen and on to the
 * upload screen, checking what the server gets along the way. The flow, started with the cancelled
 * status type, opens the photo screen for a result. The test builds that screen from the captured
 * intent, fills both categories from the gallery with the PhotoTestBase helpers and presses
 * continue. It then hands the screen's result back to the flow by hand, because Robolectric does
 * not pass results between activities on its own.
 */
package com.peldetra.hexalitepa.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.ui.CaseCategoryPhotoActivity;
import com.peldetra.hexalitepa.cases.ui.UploadPhotoActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Cancellation photos for a case cancelled by AGA, started from the case list.
 */
public class CancellationPhotosTest extends PhotoTestBase {

    @Test
    public void cancelledCaseGetsItsPhotosThenGoesToUpload() throws Exception {
        signIn("photo1");
        fixAt(39.9042, 116.4074);
        // as the case list opens a cancelled case that has no photos yet
        Intent intent = new Intent(app, BaseCaseUIFlowActivity.class);
        // The cancelled status type is what makes the flow pick the cancel_case_category_event
        // config asserted below.
        intent.putExtra("photoType", CaseStatus.CanceledStatus.getType());
        intent.putExtra("caseId", 4002);
        intent.putExtra("externalCaseNumber2", "EXT2-4002");
        BaseCaseUIFlowActivity flow = Robolectric.buildActivity(BaseCaseUIFlowActivity.class, intent).setup().get();

        // Reading the recorded start consumes it, so the intent is kept here and reused for the
        // result handback at the end.
        ShadowActivity.IntentForResult toPhotos = shadowOf(flow).getNextStartedActivityForResult();
        assertEquals("cancel_case_category_event", toPhotos.intent.getStringExtra("categoryConfigFile"));
        CaseCategoryPhotoActivity screen = Robolectric.buildActivity(CaseCategoryPhotoActivity.class, toPhotos.intent).setup().get();
        // the screen reloads the cancelled case from the server
        waitFor(() -> server.last("GET", "v3/driver/cases/4002") != null && ShadowDialog.getLatestDialog() != null);
        // The reminder must be gone before tiles are tapped, because tapTileAndChooseGallery
        // treats the latest showing dialog as the chooser.
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> ((TextView) screen.findViewById(R.id.tvCasePlate)).getText().toString().endsWith("P-4002"));

        // each category: a sample tile first, then the camera
        tapTileAndChooseGallery(screen, 0, 1);
        // Tile position 1 is used in both rows because position 0 of each category is its sample
        // tile.
        pickFromGallery(screen, devicePhoto("scene", 39.93, 116.43));
        tapTileAndChooseGallery(screen, 1, 1);
        pickFromGallery(screen, devicePhoto("vcrf", 39.93, 116.43));

        Button continueButton = screen.findViewById(R.id.btn_continue);
        assertTrue(continueButton.isEnabled());
        continueButton.performClick();
        waitFor(screen::isFinishing);
        StubServer.Request done = server.last("POST", "v4/driver/completeCase");
        assertEquals("4002", done.json().get("caseId").getAsString());
        // caseSuccess false marks this step as a cancellation, where the delivered case in
        // CategoryPhotosTest sends true.
        assertFalse(done.json().get("caseSuccess").getAsBoolean());

        // The screen's result code and intent are fed to the flow, which answers by starting the
        // upload screen with the case and finishing itself.
        shadowOf(flow).receiveResult(toPhotos.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Intent toUpload = shadowOf(flow).getNextStartedActivity();
        assertEquals(UploadPhotoActivity.class.getName(), toUpload.getComponent().getClassName());
        IncidentCaseVO uploaded = toUpload.getParcelableExtra("incidentCaseVO");
        assertEquals(4002, uploaded.getCaseId());
        assertTrue(flow.isFinishing());
    }
}
