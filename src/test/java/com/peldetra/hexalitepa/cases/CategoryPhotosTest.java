/*
 * Checks the category photo screen for a case at the delivery point, started the way the case list
 * starts it. startFromCaseList builds the flow activity, and the photo screen is built from the
 * intent the flow started. photoScreen also closes the reminder dialog, so the PhotoTestBase tile
 * and gallery helpers see their own chooser. Tests fill both categories and then read
 * CaseRepository, the stub server's requests or the continue button's state. Other tests vary the
 * setup: a camera capture without GPS, location services switched off, screen rotation, and the
 * inspection status of case 4007 on the server.
 */
package com.peldetra.hexalitepa.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.model.CaseCategoryRecord;
import com.peldetra.hexalitepa.cases.model.CaseImageRecord;
import com.peldetra.hexalitepa.cases.store.CaseRepository;
import com.peldetra.hexalitepa.cases.ui.CaseCategoryPhotoActivity;
import com.peldetra.hexalitepa.cases.ui.UploadPhotoActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.imagePicker.ImagePickerActivity;
import com.peldetra.hexalitepa.util.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Photos per category for a case step, from the case list that starts the flow.
 */
public class CategoryPhotosTest extends PhotoTestBase {

    /** The flow as the case list starts it for a case at the delivery point. */
    private BaseCaseUIFlowActivity startFromCaseList(int caseId) throws Exception {
        // Called only for what it does; the returned case object is dropped, and the flow gets
        // just the case id and the delivery-point photo type.
        storedCase(caseId);
        Intent intent = new Intent(app, BaseCaseUIFlowActivity.class);
        intent.putExtra("photoType", CaseStatus.ArrivedAtDeliveryPointStatus.getType());
        intent.putExtra("caseId", caseId);
        return Robolectric.buildActivity(BaseCaseUIFlowActivity.class, intent).setup().get();
    }

    @Test
    public void photosForStepAreStoredAndContinueSendsTheStep() throws Exception {
        signIn("photo1");
        fixAt(39.9042, 116.4074);
        BaseCaseUIFlowActivity flow = startFromCaseList(4001);

        ShadowActivity.IntentForResult toPhotos = shadowOf(flow).getNextStartedActivityForResult();
        // The delivery-point photo type makes the flow choose this config, which here has category
        // 18 in the first row and 19 in the second.
        assertEquals("towing_case_category_event2", toPhotos.intent.getStringExtra("categoryConfigFile"));
        CaseCategoryPhotoActivity screen = Robolectric.buildActivity(CaseCategoryPhotoActivity.class, toPhotos.intent).setup().get();
        // The screen asks the server for driver/welmerel/4001 and shows a reminder dialog; both
        // must happen before the dialog can be closed.
        waitFor(() -> server.last("GET", "driver/welmerel/4001") != null && ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        Button continueButton = screen.findViewById(R.id.btn_continue);
        // Continue stays off until every category has a photo: it is still off after the first row
        // is filled and turns on only after the second.
        assertFalse(continueButton.isEnabled());

        // category 18 (at the repair shop) from the gallery, category 19 (towing completed) too
        tapTileAndChooseGallery(screen, 0, 0);
        pickFromGallery(screen, devicePhoto("shop", 39.91, 116.41));
        assertEquals(View.VISIBLE, tile(screen, 0, 0).findViewById(R.id.btn_delete).getVisibility());
        assertFalse(continueButton.isEnabled());
        tapTileAndChooseGallery(screen, 1, 0);
        pickFromGallery(screen, devicePhoto("unloaded", 39.92, 116.42));

        CaseRepository store = new CaseRepository();
        // The first stored record is category 18. Its latitude and longitude are the GPS values
        // written into the gallery photo's EXIF, not the device fix, and its time is the EXIF date
        // from devicePhoto with dashes in the date part.
        CaseCategoryRecord record = store.findCases(4001).get(0);
        assertEquals(18, record.getCategoryId());
        CaseImageRecord image = record.getImageModelList().get(0);
        assertTrue(new File(image.getImagePath()).exists());
        assertEquals(39.91, image.getImageLatitude(), 1e-6);
        assertEquals(116.41, image.getImageLongitude(), 1e-6);
        assertEquals("2026-12-16 10:42:07", image.getImageTimeTaken());
        // Each filled category gives one record, so two categories give a size of 2.
        assertEquals(2, store.findCases(4001).size());
        store.close();

        assertTrue(continueButton.isEnabled());
        continueButton.performClick();
        // Continue first opens a dialog, and the negative button is the one that goes on to send
        // the step.
        waitFor(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(screen::isFinishing);
        StubServer.Request step = server.last("POST", "v4/driver/completeCase");
        assertEquals("4001", step.json().get("caseId").getAsString());
        assertTrue(step.json().get("caseSuccess").getAsBoolean());
        // After completeCase arrives with caseSuccess true, the stub server's copy of the case
        // reads COMPLETED.
        assertEquals("COMPLETED", server.find("cases", "caseId", "4001").get("caseStatus").getAsString());

        shadowOf(flow).receiveResult(toPhotos.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(UploadPhotoActivity.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewCaseWhileAnotherWaitsIsAcceptedByContinue() throws Exception {
        signIn("photo1");
        fixAt(39.9042, 116.4074);
        // With the case only assigned on the server and the in-pending flag set, continue sends
        // acceptAndStartCase for this case instead of the completeCase step.
        server.find("cases", "caseId", "4001").addProperty("caseStatus", "ASSIGNED_TO_DRIVER");
        AppPreferences.setInPending(app, true);
        CaseCategoryPhotoActivity screen = photoScreen(4001);
        tapTileAndChooseGallery(screen, 0, 0);
        pickFromGallery(screen, devicePhoto("shop", 39.91, 116.41));
        tapTileAndChooseGallery(screen, 1, 0);
        pickFromGallery(screen, devicePhoto("unloaded", 39.92, 116.42));

        ((Button) screen.findViewById(R.id.btn_continue)).performClick();
        waitFor(() -> server.last("POST", "driver/acceptAndStartCase") != null);
        assertEquals("4001", server.last("POST", "driver/acceptAndStartCase").json().get("caseId").getAsString());
    }

    /** The photo screen of a case at the delivery point, its inspection status read, the reminder closed. */
    private CaseCategoryPhotoActivity photoScreen(int caseId) throws Exception {
        // Shared by the later tests: the same start as the first test, with the delivery-point
        // screen ready for taps.
        BaseCaseUIFlowActivity flow = startFromCaseList(caseId);
        CaseCategoryPhotoActivity screen = Robolectric.buildActivity(CaseCategoryPhotoActivity.class,
                shadowOf(flow).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> server.last("GET", "driver/welmerel/" + caseId) != null && ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        return screen;
    }

    @Test
    public void theCaseStaysOnTheScreenWhenThePhoneIsTurned() throws Exception {
        signIn("photo1");
        BaseCaseUIFlowActivity flow = startFromCaseList(4001);
        ActivityController<CaseCategoryPhotoActivity> screen = Robolectric.buildActivity(CaseCategoryPhotoActivity.class,
                shadowOf(flow).getNextStartedActivityForResult().intent).setup();
        waitFor(() -> server.last("GET", "driver/welmerel/4001") != null && ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        // The case number is read before recreate, which destroys the activity and builds a new
        // instance; screen.get() then returns the new one.
        String caseNumber = ((TextView) screen.get().findViewById(R.id.tvCaseNumber)).getText().toString();

        screen.recreate();
        waitFor(() -> true);
        assertEquals(caseNumber, ((TextView) screen.get().findViewById(R.id.tvCaseNumber)).getText().toString());
    }

    @Test
    public void cameraPhotoWithoutGpsTakesTheDevicesFix() throws Exception {
        signIn("photo1");
        fixAt(39.9042, 116.4074);
        // Camera permission, a camera app that resolves ACTION_IMAGE_CAPTURE and the app's
        // FileProvider all have to exist, or the picker cannot start a capture with an output uri.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.android.camera";
        cameraApp.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        ProviderInfo files = app.getPackageManager().resolveContentProvider("com.peldetra.hexalitepa.fileProvider",
                PackageManager.GET_META_DATA);
        Robolectric.buildContentProvider(FileProvider.class).create(files);
        CaseCategoryPhotoActivity screen = photoScreen(4001);

        tile(screen, 0, 0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Choosing the camera in the chooser starts the image picker, which in turn starts the
        // camera app for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_camera).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker.intent).setup().get();
        // the camera app writes its photo (no GPS in it) where the picker asked
        ShadowActivity.IntentForResult toCamera = shadowOf(picker).getNextStartedActivityForResult();
        // The test writes the no-GPS photo to the uri the picker passed as EXTRA_OUTPUT, standing
        // in for the camera app, before answering with RESULT_OK and no data.
        Uri output = toCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output);
             InputStream in = new FileInputStream(devicePhoto("camera", null, null))) {
            in.transferTo(out);
        }
        shadowOf(picker).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
        shadowOf(screen).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> true);

        CaseRepository store = new CaseRepository();
        CaseImageRecord image = store.findCases(4001).get(0).getImageModelList().get(0);
        // Because the photo has no GPS, the stored location is the device fix given to fixAt.
        assertEquals(39.9042, image.getImageLatitude(), 1e-6);
        assertEquals(116.4074, image.getImageLongitude(), 1e-6);
        ExifInterface exif = new ExifInterface(image.getImagePath());
        // The fix is also written into the file's EXIF; the looser tolerance allows for rounding
        // in EXIF's rational coordinates.
        assertEquals(39.9042, exif.getLatLong()[0], 1e-5);
        assertEquals("Photo from camera", exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
        store.close();
    }

    @Test
    public void tileIsRefusedWhileLocationIsOff() throws Exception {
        signIn("photo1");
        CaseCategoryPhotoActivity screen = photoScreen(4001);
        // Location is switched off only after the screen is open, so the refusal comes from the
        // tile tap itself.
        locationEnabled(false);

        tile(screen, 0, 0).performClick();
        waitFor(() -> true);
        // The refusal is a platform AlertDialog, which is why ShadowAlertDialog is used here and
        // not the androidx dialog cast seen above.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location services are off. Please turn on GPS.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No activity was started for a result, so the picker never opened.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void continueWaitsForTheDeliveryInspection() throws Exception {
        signIn("photo1");
        fixAt(39.9042, 116.4074);
        // the breakdown inspection is done, the one at delivery is not
        CaseCategoryPhotoActivity screen = photoScreen(4007);
        tapTileAndChooseGallery(screen, 0, 0);
        pickFromGallery(screen, devicePhoto("shop", 39.91, 116.41));
        tapTileAndChooseGallery(screen, 1, 0);
        pickFromGallery(screen, devicePhoto("unloaded", 39.92, 116.42));

        // Both rows are filled, yet continue stays off because of the delivery inspection status
        // of case 4007 on the server.
        assertFalse(((Button) screen.findViewById(R.id.btn_continue)).isEnabled());
    }

    @Test
    public void theDeliveryInspectionCanStartWhileTheBreakdownOneIsOnlySubmitted() throws Exception {
        signIn("photo1");
        // Only the welmerel record of case 4007 changes, to BD_INSPECTION_SUBMITTED, before the
        // screen is opened.
        server.find("welmerel", "caseId", "4007").addProperty("status", "BD_INSPECTION_SUBMITTED");
        CaseCategoryPhotoActivity screen = photoScreen(4007);

        // The welmerel button is on under that status, while continue stays off because no photos
        // have been added.
        assertTrue(screen.findViewById(R.id.btn_welmerel).isEnabled());
        assertFalse(((Button) screen.findViewById(R.id.btn_continue)).isEnabled());
    }
}
