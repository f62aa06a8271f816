/*
 * Tests the upload screen for a case whose category photos are already in CaseRepository. stored
 * writes CategoryModel entries as the photo screen would, and openFromCaseList starts
 * UploadPhotoActivity with the case object. Each test presses upload now and then checks the stub
 * server's photos array, its completeMediaUpload call and how many categories stay stored locally.
 * The server is varied from test to test: stopped and started again, session removed, case given
 * to another driver, reply held while the screen is destroyed, or a file over its size limit.
 */
package com.peldetra.hexalitepa.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.store.CaseRepository;
import com.peldetra.hexalitepa.cases.ui.CategoryModel;
import com.peldetra.hexalitepa.cases.ui.ImageModel;
import com.peldetra.hexalitepa.cases.ui.ImageViewType;
import com.peldetra.hexalitepa.cases.ui.UploadPhotoActivity;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The upload screen of a case whose photos are stored, as the case list opens it.
 */
public class UploadPhotosTest extends PhotoTestBase {

    /** Photos of a category as the photo screen stores them. */
    private void stored(int caseId, int categoryId, String docType, int orderIndex, File... photos) {
        // Each call replaces the whole stored category for the case, so calling it twice with
        // different category ids stores two categories.
        CategoryModel category = new CategoryModel();
        category.setCategoryId(categoryId);
        category.setCategoryName("service_common_" + docType.toLowerCase());
        category.setImageDocTypeName(docType);
        category.setOrderIndex(orderIndex);
        List<ImageModel> images = new ArrayList<>();
        for (File photo : photos) {
            ImageModel image = new ImageModel(categoryId);
            // Each photo is marked IMAGE_SELECTED with its file path as the thumbnail, and gets
            // the same fixed location and time, which the tests later see as docLatitude and
            // docDate.
            image.setImageViewType(ImageViewType.IMAGE_SELECTED);
            image.setThumbnailDrawable(photo.getPath());
            image.setLatitude(39.95);
            image.setLongitude(116.45);
            image.setTimeTaken("2026-12-16 10:42:07");
            images.add(image);
        }
        category.setListImages(images);
        CaseRepository store = new CaseRepository();
        store.replaceCategory(caseId, category);
        store.close();
    }

    private UploadPhotoActivity openFromCaseList(int caseId) throws Exception {
        IncidentCaseVO vo = storedCase(caseId);
        Intent intent = new Intent(app, UploadPhotoActivity.class);
        // The case goes in under the incidentCaseVO extra, the same key the flow uses when it
        // starts this screen.
        intent.putExtra("incidentCaseVO", vo);
        UploadPhotoActivity screen = Robolectric.buildActivity(UploadPhotoActivity.class, intent).setup().get();
        waitFor(() -> true);
        return screen;
    }

    private static int storedCount(int caseId) {
        CaseRepository store = new CaseRepository();
        // Counts stored categories, not photos: two categories holding three photos give 2.
        int count = store.findCases(caseId).size();
        store.close();
        return count;
    }

    private int photosOnServer(int caseId) {
        int count = 0;
        for (JsonElement e : server.array("photos")) {
            count += e.getAsJsonObject().get("caseId").getAsInt() == caseId ? 1 : 0;
        }
        return count;
    }

    @Test
    public void everyPhotoGoesUpThenTheCaseIsCompleted() throws Exception {
        signIn("photo1");
        fixAt(39.9042, 116.4074);
        File spot = devicePhoto("spot1", null, null);
        // Category 13 holds two photos and category 15 one, so three photos are stored in two
        // categories.
        stored(4003, 13, "ARRIVED_ON_SPOT", 0, spot, devicePhoto("spot2", null, null));
        stored(4003, 15, "RSA_COMPLETED", 2, devicePhoto("repaired", null, null));
        UploadPhotoActivity screen = openFromCaseList(4003);
        // The label reads two for three stored photos, which matches the number of stored
        // categories.
        assertEquals("0 of 2 uploaded", ((TextView) screen.findViewById(R.id.tvPercentDetail)).getText().toString());

        screen.findViewById(R.id.btn_upload_now).performClick();
        waitFor(screen::isFinishing);

        assertEquals(3, photosOnServer(4003));
        JsonObject first = server.array("photos").get(0).getAsJsonObject();
        assertEquals("ARRIVED_ON_SPOT", first.get("imageKey").getAsString());
        assertEquals("ARRIVED_ON_SPOT", first.get("caseStatus").getAsString());
        // docLatitude is the stored photo's 39.95, while latitude is the device fix 39.9042 from
        // fixAt.
        assertEquals("39.95", first.get("docLatitude").getAsString());
        assertEquals("39.9042", first.get("latitude").getAsString());
        assertEquals("2026-12-16 10:42:07", first.get("docDate").getAsString());
        // size is the byte length of the file on disk.
        assertEquals(spot.length(), first.get("size").getAsLong());
        JsonObject last = server.array("photos").get(2).getAsJsonObject();
        // The RSA_COMPLETED category is sent with caseStatus REPAIR_COMPLETED, unlike the arrival
        // photo, whose status equals its doc type.
        assertEquals("REPAIR_COMPLETED", last.get("caseStatus").getAsString());
        assertEquals("4003", server.last("POST", "driver/completeMediaUpload").query.get("caseId"));
        assertEquals("COMPLETED", server.find("cases", "caseId", "4003").get("caseCategory").getAsString());
        // A finished upload leaves no stored category for the case.
        assertEquals(0, storedCount(4003));
    }

    @Test
    public void aPhotoOverTheServersLimitIsNamedOnceAndTheCaseStillCompletes() throws Exception {
        signIn("photo1");
        fixAt(39.9042, 116.4074);
        File big = devicePhoto("big", null, null);
        try (OutputStream out = new FileOutputStream(big, true)) {
            // Appending 6 MiB of zeros to the valid JPEG pushes it over the stub server's size
            // limit while keeping the image readable.
            out.write(new byte[6 * 1024 * 1024]);
        }
        stored(4003, 13, "ARRIVED_ON_SPOT", 0, big);
        UploadPhotoActivity screen = openFromCaseList(4003);

        screen.findViewById(R.id.btn_upload_now).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) refused.findViewById(android.R.id.message)).getText().toString()
                .endsWith(screen.getString(R.string.image_upload_failed_message)));
        // Exactly one uploadPhoto request reaches the server, so the refused photo is not retried
        // before the dialog names it.
        assertEquals(1, server.received().stream().filter(r -> r.path.endsWith("uploadPhoto")).count());

        // Confirming the dialog goes on to completeMediaUpload for the case even though no photo
        // was accepted.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.last("POST", "driver/completeMediaUpload") != null);
        assertEquals("4003", server.last("POST", "driver/completeMediaUpload").query.get("caseId"));
        assertEquals(0, photosOnServer(4003));
    }

    @Test
    public void uploadFailedInAnOutageCanBeRetried() throws Exception {
        signIn("photo1");
        fixAt(39.9042, 116.4074);
        stored(4003, 13, "ARRIVED_ON_SPOT", 0, devicePhoto("spot", null, null));
        UploadPhotoActivity screen = openFromCaseList(4003);

        // With the server stopped, the request fails; the screen shows the no-connection toast,
        // keeps the button enabled and stays open.
        server.stop();
        screen.findViewById(R.id.btn_upload_now).performClick();
        waitFor(() -> "No internet connection.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(screen.findViewById(R.id.btn_upload_now).isEnabled());
        assertFalse(screen.isFinishing());

        // After a restart, the same button sends the photo once and clears the local store.
        server.start();
        screen.findViewById(R.id.btn_upload_now).performClick();
        waitFor(screen::isFinishing);
        assertEquals(1, photosOnServer(4003));
        assertEquals(0, storedCount(4003));
    }

    @Test
    public void uploadRefusedForAnExpiredSessionGoesUpAfterSigningIn() throws Exception {
        signIn("photo1");
        fixAt(39.9042, 116.4074);
        stored(4003, 13, "ARRIVED_ON_SPOT", 0, devicePhoto("spot", null, null));
        UploadPhotoActivity screen = openFromCaseList(4003);

        // the session ends on the server while the driver is on the road
        server.array("sessions").remove(0);
        // Removing the session on the server makes the upload request get refused with a dialog,
        // and the photo stays stored for a retry.
        screen.findViewById(R.id.btn_upload_now).performClick();
        waitFor(() -> server.last("POST", "driver/uploadPhoto") != null && ShadowDialog.getLatestDialog() != null);
        assertEquals(0, photosOnServer(4003));
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.btn_upload_now).isEnabled());
        ShadowDialog.getLatestDialog().dismiss();

        // A fresh sign-in lets the same screen's retry succeed without reopening it.
        signIn("photo1");
        screen.findViewById(R.id.btn_upload_now).performClick();
        waitFor(screen::isFinishing);
        assertEquals(1, photosOnServer(4003));
        assertEquals(0, storedCount(4003));
    }

    @Test
    public void caseTheServerNoLongerHasIsDroppedLocally() throws Exception {
        signIn("photo1");
        stored(4003, 13, "ARRIVED_ON_SPOT", 0, devicePhoto("spot", null, null));
        UploadPhotoActivity screen = openFromCaseList(4003);

        // the case is taken from this driver before the photos go up
        server.find("cases", "caseId", "4003").getAsJsonObject("driver").addProperty("driverId", 101);
        // The case now belongs to driver 101, so the upload is refused, yet the screen finishes
        // and drops the local photos.
        screen.findViewById(R.id.btn_upload_now).performClick();
        waitFor(screen::isFinishing);
        StubServer.Request refused = server.last("POST", "driver/uploadPhoto");
        assertEquals("4003", refused.query.get("caseId"));
        assertEquals(0, photosOnServer(4003));
        assertEquals(0, storedCount(4003));
    }

    @Test
    public void leavingTheScreenMidUploadKeepsThePhotoForLater() throws Exception {
        signIn("photo1");
        fixAt(39.9042, 116.4074);
        stored(4003, 13, "ARRIVED_ON_SPOT", 0, devicePhoto("spot", null, null));
        Intent intent = new Intent(app, UploadPhotoActivity.class);
        intent.putExtra("incidentCaseVO", storedCase(4003));
        ActivityController<UploadPhotoActivity> screen = Robolectric.buildActivity(UploadPhotoActivity.class, intent).setup();

        // the server holds the photo while the driver leaves
        synchronized (server.state()) {
            screen.get().findViewById(R.id.btn_upload_now).performClick();
            waitFor(() -> server.last("POST", "driver/uploadPhoto") != null);
            // The pause, stop and destroy all happen while this thread still holds the lock on the
            // server's state, inside the window the block keeps open.
            screen.pause().stop().destroy();
        }
        // Half a second lets any work left after the screen's destruction settle before the store
        // is read, and the one category must still be there.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, storedCount(4003));
    }
}
