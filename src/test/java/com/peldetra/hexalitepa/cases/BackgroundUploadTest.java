package com.peldetra.hexalitepa.cases;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.entity.upload.CaseUpload;
import com.peldetra.hexalitepa.entity.upload.Picture;
import com.peldetra.hexalitepa.entity.upload.PictureGroup;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The older upload queue, sent in the background when Wi-Fi comes back (the expired-case alarm takes
 * the same path: receiver.EvidenceUploadTriggerTest).
 */
public class BackgroundUploadTest extends PhotoTestBase {

    /** A driver signed in with a truck, as after the profile step, the device at a GPS fix. */
    @Before
    public void driverOnDuty() throws Exception {
        signIn("photo1");
        storeProfile();
        fixAt(39.9042, 116.4074);
    }

    /** A case's photos waiting in the older queue, as an earlier version of the app stored them. */
    private static void queued(int caseId, File... photos) throws Exception {
        byte[][] bytes = new byte[photos.length][];
        for (int i = 0; i < photos.length; i++) {
            bytes[i] = Files.readAllBytes(photos[i].toPath());
        }
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            CaseUpload upload = r.createObject(CaseUpload.class, String.valueOf(caseId));
            PictureGroup group = r.createObject(PictureGroup.class, caseId + "-delivered");
            group.realmSet$requestStatus("DELIVERED");
            for (int i = 0; i < photos.length; i++) {
                Picture picture = r.createObject(Picture.class, caseId + "-" + i);
                picture.realmSet$path(photos[i].getPath());
                picture.realmSet$pictureType("TOWING_COMPLETED");
                picture.realmSet$latitude(39.96);
                picture.realmSet$longitude(116.46);
                picture.realmSet$timeTaken("2026-12-15 16:05:00");
                picture.setImage(bytes[i]);
                group.getPictures().add(picture);
            }
            upload.getGroups().add(group);
        });
        realm.close();
    }

    private static boolean uploadCompleted(int caseId) {
        Realm realm = Realm.getDefaultInstance();
        CaseUpload upload = realm.where(CaseUpload.class).equalTo("caseId", String.valueOf(caseId)).findFirst();
        boolean completed = upload != null && upload.realmGet$uploadCompleted() && upload.getGroups().isEmpty();
        realm.close();
        return completed;
    }

    private int photosOnServer(int caseId) {
        int count = 0;
        for (JsonElement e : server.array("photos")) {
            count += e.getAsJsonObject().get("caseId").getAsInt() == caseId ? 1 : 0;
        }
        return count;
    }

    /** The system's connectivity broadcast, with the phone on a network of the type, or on none. */
    private void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
    }

    /** The phone leaves Wi-Fi again: the receiver then takes the next connection as new. */
    @After
    public void wifiLost() {
        network(null);
    }

    @Test
    public void wifiBackUploadsTheQueueAndRestoresALostFile() throws Exception {
        File kept = devicePhoto("delivered1", null, null);
        File lost = devicePhoto("delivered2", null, null);
        byte[] lostBytes = Files.readAllBytes(lost.toPath());
        queued(4005, kept, lost);
        assertTrue(lost.delete());

        // the phone loses its network, then joins Wi-Fi
        network(null);
        network(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> server.last("POST", "driver/completeMediaUpload") != null && uploadCompleted(4005));

        assertEquals(2, photosOnServer(4005));
        assertArrayEquals(lostBytes, Files.readAllBytes(lost.toPath()));
        JsonObject photo = server.array("photos").get(0).getAsJsonObject();
        assertEquals("TOWING_COMPLETED", photo.get("imageKey").getAsString());
        assertEquals("DELIVERED", photo.get("caseStatus").getAsString());
        assertEquals("39.96", photo.get("docLatitude").getAsString());
        assertEquals("39.9042", photo.get("latitude").getAsString());
        assertEquals("COMPLETED", server.find("cases", "caseId", "4005").get("caseCategory").getAsString());
    }
}
