/*
 * Checks when the background evidence upload runs by seeding Realm with CaseUpload records and
 * watching what the fake server receives. Setup stores case 1001 with one photo not yet uploaded
 * and case 1002 marked completed with none. One trigger is the connectivity broadcast, sent after
 * setting the shadow ConnectivityManager's active network; the other is a broadcast aimed straight
 * at EvidenceUploadExpiredCaseReceiver. The server's photos array and each case's
 * mediaUploadCompleted flag are what the tests read back.
 */
package com.peldetra.hexalitepa.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.api.DocumentType;
import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.entity.upload.CaseUpload;
import com.peldetra.hexalitepa.entity.upload.Picture;
import com.peldetra.hexalitepa.entity.upload.PictureGroup;
import com.peldetra.hexalitepa.services.BackgroundTestBase;
import com.peldetra.hexalitepa.util.AppPreferences;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.stream.StreamSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The background evidence upload: stored photos of a case still to be uploaded go up when the
 * phone gets onto Wi-Fi, and when the expired-case alarm finds the server still waiting for them.
 */
public class EvidenceUploadTriggerTest extends BackgroundTestBase {

    @Before
    public void driverWithStoredUploads() throws Exception {
        signIn("driver1");
        storeProfile();
        try (Realm realm = Realm.getDefaultInstance()) {
            // The three upload tables are emptied in one transaction, so the upload finds only the
            // two records stored below.
            realm.executeTransaction(r -> {
                r.delete(CaseUpload.class);
                r.delete(PictureGroup.class);
                r.delete(Picture.class);
            });
        }
        // case 1001: one photo taken on arrival, not uploaded yet; case 1002: all uploaded
        File photo = new File(app.getFilesDir(), "1001-arrived.jpg");
        // Only the file's existence and path matter here; the test never inspects its bytes.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        storedUpload("1001", false, photo);
        storedUpload("1002", true, null);
    }

    private static void storedUpload(String caseId, boolean completed, File photo) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                // Each case gets one PictureGroup keyed "<caseId>-arrived" in status
                // ARRIVED_ON_SPOT. When a photo is given it also gets one Picture keyed
                // "<caseId>-p1", e.g. 1001-p1, the photoId the Wi-Fi test expects on the server.
                PictureGroup group = r.createObject(PictureGroup.class, caseId + "-arrived");
                group.realmSet$requestStatus(RequestStatus.ARRIVED_ON_SPOT.getRequestStatus());
                RealmList<Picture> pictures = new RealmList<>();
                if (photo != null) {
                    Picture picture = r.createObject(Picture.class, caseId + "-p1");
                    picture.realmSet$pictureType(DocumentType.ARRIVED_ON_SPOT.name());
                    picture.realmSet$path(photo.getPath());
                    picture.realmSet$latitude(39.9042);
                    picture.realmSet$longitude(116.4074);
                    picture.realmSet$timeTaken("2026/12/01 10:00:00");
                    pictures.add(picture);
                }
                group.realmSet$pictures(pictures);
                CaseUpload upload = r.createObject(CaseUpload.class, caseId);
                RealmList<PictureGroup> groups = new RealmList<>();
                groups.add(group);
                upload.realmSet$groups(groups);
                // true marks the case as already uploaded (1002 here), so neither trigger should
                // send anything for it.
                upload.setUploadCompleted(completed);
            });
        }
    }

    private long photosOf(int caseId) {
        // Counts server photo records whose caseId matches, e.g. 1 for 1001 after its single photo
        // goes up.
        return StreamSupport.stream(server.array("photos").spliterator(), false)
                .filter(p -> p.getAsJsonObject().get("caseId").getAsInt() == caseId).count();
    }

    private boolean completed(int caseId) {
        JsonObject c = server.find("cases", "caseId", String.valueOf(caseId));
        // A case counts as completed only if the flag is present and true; a missing flag reads as
        // false.
        return c.has("mediaUploadCompleted") && c.get("mediaUploadCompleted").getAsBoolean();
    }

    /** Requests of the evidence upload (pending cases, server time, photos, completion). */
    private long uploadRequests() {
        // Any path containing Media, Photo or ServerTime (case-sensitive) counts, covering every
        // request the upload can make.
        return server.received().stream().filter(r -> r.path.matches(".*(Media|Photo|ServerTime).*")).count();
    }

    /** The system's connectivity broadcast, with the phone on the given network. */
    private void networkChanged(int type) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        // Connectivity is set on the shadow before the broadcast, so receivers that query the
        // active network see the new type.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
    }

    @Test
    public void wifiConnectingUploadsThePhotosOfUnfinishedUploads() throws Exception {
        // the broadcast at the app's start on mobile data
        networkChanged(ConnectivityManager.TYPE_MOBILE);
        // idleFor runs the looper for the full 300 ms, so even a delayed upload on mobile data
        // would be caught.
        idleFor(300);
        assertEquals(0, server.array("photos").size());

        networkChanged(ConnectivityManager.TYPE_WIFI);
        // Waits for the server to mark 1001 completed, then checks that exactly one photo went up,
        // under the stored key.
        waitFor(() -> completed(1001));
        assertEquals(1, photosOf(1001));
        assertEquals("1001-p1", server.array("photos").get(0).getAsJsonObject().get("photoId").getAsString());
        assertEquals(0, photosOf(1002));
        // 1002 is complete locally, so the Wi-Fi upload never sets its server flag.
        assertTrue(!completed(1002));
    }

    @Test
    public void theExpiredCaseAlarmUploadsWhatIsMissingAndClosesWhatIsComplete() throws Exception {
        // One hour before now (3,600,000 ms) in the yyyy-MM-dd HH:mm:ss form, so both deadlines
        // have passed.
        String past = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 3_600_000));
        for (String caseId : new String[] {"1001", "1002"}) {
            JsonObject c = server.find("cases", "caseId", caseId);
            c.addProperty("caseCategory", "COMPLETED_PENDING_MEDIA_UPLOAD");
            c.addProperty("mediaUploadDeadline", past);
        }

        // An explicit broadcast to the receiver, the same intent the expired-case alarm would
        // deliver.
        app.sendBroadcast(new Intent(app, EvidenceUploadExpiredCaseReceiver.class));
        waitFor(() -> completed(1001) && completed(1002));

        assertEquals(1, photosOf(1001));
        assertEquals(0, photosOf(1002));
        // Once 1001's photo is in, the server moves its category from
        // COMPLETED_PENDING_MEDIA_UPLOAD to COMPLETED.
        assertEquals("COMPLETED", server.find("cases", "caseId", "1001").get("caseCategory").getAsString());
    }

    @Test
    public void withoutAnAssignedTruckNothingIsUploaded() throws Exception {
        // With no assigned truck, neither Wi-Fi nor the alarm may cause any upload request,
        // checked by counting after a 500 ms idle.
        AppPreferences.setAssignedTruck(app, false);
        networkChanged(ConnectivityManager.TYPE_MOBILE);
        networkChanged(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(app, EvidenceUploadExpiredCaseReceiver.class));
        idleFor(500);
        assertEquals(0, uploadRequests());
    }
}
