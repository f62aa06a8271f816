/*
 * Drives the breakdown signature step of case 5003 end to end against the stub server. Each test
 * signs in, takes the breakdown photo on the case's photo screen, opens the signature screen
 * through openSignatures, then ticks the agreement, signs or refuses, and saves. The assertions
 * read what the server stored: the photo upload, the case's status and its list of breakdown
 * signatures. The order agree, sign, save matters, because Save stays disabled until the agreement
 * and the required signatures are in place. Stopping and starting the server inside a test
 * produces the failure and retry paths.
 */
package com.lanvoria.hexalite.presentation.screens.signature.breakdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.lanvoria.hexalite.presentation.screens.WelmerelTestBase;
import com.lanvoria.hexalite.presentation.screens.agreement.WelmerelAgreementActivity;
import com.lanvoria.hexalite.presentation.screens.qr.bdvariant.QrWelmerelBdActivity;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.model.CaseCategoryRecord;
import com.peldetra.hexalitepa.cases.store.CaseRepository;
import com.peldetra.hexalitepa.cases.ui.CaseCategoryPhotoActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The breakdown signatures of customer and driver, reached from the photo screen of a case whose
 * inspection is submitted (case 5003).
 */
public class BdSignatureTest extends WelmerelTestBase {

    /** The signature screen, opened from the photo screen once the breakdown photo is taken. */
    private WelmerelBdSignatureActivity openSignatures() throws Exception {
        // The photo has to exist first, because the first test expects it to be uploaded ahead of
        // the signatures.
        CaseCategoryPhotoActivity screen = breakdownScreenWithPhoto(5003);
        tap(welmerelButton(screen));
        return opened(screen, WelmerelBdSignatureActivity.class);
    }

    /** The customer agreement ticked on the agreement page. */
    private void agree(WelmerelBdSignatureActivity signatures) {
        // Touching the agreement box opens the agreement page instead of ticking the box.
        touch(signatures.findViewById(R.id.check_box_customer_agreement));
        WelmerelAgreementActivity agreement = opened(signatures, WelmerelAgreementActivity.class);
        agreement.findViewById(R.id.check_box_accept_customer_agreement).performClick();
        agreement.findViewById(R.id.button_keep).performClick();
        // Hands the agreement page's result back to the signature screen, which is what leaves the
        // customer agreement box checked.
        returnResult(signatures, agreement);
    }

    @Test
    public void signedBreakdownIsSentAfterItsPhotos() throws Exception {
        signIn("welmerel1");
        WelmerelBdSignatureActivity signatures = openSignatures();
        // the submitted inspection is fetched before the step opens
        assertTrue(server.last("GET", "driver/welmerel/answer/bd/5003") != null);
        // Save starts disabled, since nothing is agreed or signed yet.
        View save = signatures.findViewById(R.id.button_signature_save);
        assertFalse(save.isEnabled());

        agree(signatures);
        assertTrue(((CheckBox) signatures.findViewById(R.id.check_box_customer_agreement)).isChecked());
        assertTrue(((RadioButton) signatures.findViewById(R.id.radio_button_accepted)).isChecked());
        signOn(signatures, R.id.image_customer_signature);
        // While the customer accepts, one signature is not enough, and Save also waits for the
        // driver's signature.
        assertFalse(save.isEnabled());
        signOn(signatures, R.id.image_driver_signature);
        assertTrue(save.isEnabled());
        tap(save);
        // Saving works through network callbacks delivered on the main looper, so the test keeps
        // idling it until the screen finishes.
        waitFor(signatures::isFinishing);

        // After saving, the flow goes on to the breakdown QR screen.
        assertEquals(QrWelmerelBdActivity.class.getName(), nextStarted(signatures).getComponent().getClassName());
        // the breakdown photo first, then the signatures
        JsonObject photo = server.array("photos").get(0).getAsJsonObject();
        assertEquals("5003", photo.get("caseId").getAsString());
        assertEquals("ARRIVED_ON_SPOT", photo.get("imageKey").getAsString());
        List<StubServer.Request> received = server.received();
        // Compares positions in the server's request log: the last image upload must come before
        // the last signature post.
        assertTrue(received.indexOf(server.last("POST", "driver/uploadImage"))
                < received.indexOf(server.last("POST", "driver/welmerel/signature")));
        JsonObject welmerel = server.find("welmerel", "caseId", "5003");
        assertEquals("BD_COMPLETED", welmerel.get("status").getAsString());
        // Both signatures are stored, customer first, each named by case, step and signer.
        assertEquals(List.of("BD_CUSTOMER_SIGNATURE=5003_BD_customer", "BD_DRIVER_SIGNATURE=5003_BD_driver"),
                keys(welmerel.getAsJsonArray("bdSignatures")));
    }

    @Test
    public void theRefusedLabelRefusesAndItsIconOffersTheCall() throws Exception {
        signIn("welmerel1");
        WelmerelBdSignatureActivity signatures = openSignatures();
        RadioButton refuses = signatures.findViewById(R.id.radio_button_refuses);
        // Index 2 of the compound drawables is the end icon, and its width splits the button into
        // label and icon. For a button 300 px wide with a 48 px icon, the first tap lands at 250
        // (the label) and the second at 276 (the icon's middle).
        int icon = refuses.getCompoundDrawables()[2].getBounds().width();
        tapAt(refuses, refuses.getWidth() - icon - 2);
        assertTrue(refuses.isChecked());
        // Choosing refusal hides the customer signature area.
        assertEquals(View.GONE, signatures.findViewById(R.id.layout_customer_signature).getVisibility());

        tapAt(refuses, refuses.getWidth() - icon / 2);
        // The icon opens the call dialog, whose message is the app's own string formatted with
        // this case's phone number.
        assertEquals(signatures.getString(R.string.msg_call_tap_dialog, "4000000000"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void refusingCustomerSendsOnlyTheDriversSignature() throws Exception {
        signIn("welmerel1");
        WelmerelBdSignatureActivity signatures = openSignatures();
        agree(signatures);
        // Refusing after agreeing still drops the customer signature from what is sent.
        signatures.findViewById(R.id.radio_button_refuses).performClick();
        assertEquals(View.GONE, signatures.findViewById(R.id.layout_customer_signature).getVisibility());
        signOn(signatures, R.id.image_driver_signature);
        tap(signatures.findViewById(R.id.button_signature_save));
        waitFor(signatures::isFinishing);

        // Only the driver's signature reaches the server.
        assertEquals(List.of("BD_DRIVER_SIGNATURE=5003_BD_driver"),
                keys(server.find("welmerel", "caseId", "5003").getAsJsonArray("bdSignatures")));
    }

    @Test
    public void photoAndSignaturesAlreadyOnTheServerCountAsSent() throws Exception {
        signIn("welmerel1");
        WelmerelBdSignatureActivity signatures = openSignatures();
        agree(signatures);
        signOn(signatures, R.id.image_customer_signature);
        signOn(signatures, R.id.image_driver_signature);
        // an earlier Save reached the server, its answers were lost on the way back
        CaseRepository store = new CaseRepository();
        // Reads the locally stored breakdown record for the id of its photo, so the server's photo
        // entry matches what the app would upload; the repository is closed once the id is read.
        CaseCategoryRecord breakdown = store.findCases(5003).get(0);
        JsonObject earlier = new JsonObject();
        earlier.addProperty("caseId", 5003);
        earlier.addProperty("photoId", breakdown.getImageModelList().get(0).getId());
        store.close();
        // Puts the server in the state a completed earlier save leaves: the photo present and the
        // status already BD_COMPLETED.
        server.array("photos").add(earlier);
        server.find("welmerel", "caseId", "5003").addProperty("status", "BD_COMPLETED");

        tap(signatures.findViewById(R.id.button_signature_save));
        waitFor(signatures::isFinishing);

        assertEquals(QrWelmerelBdActivity.class.getName(), nextStarted(signatures).getComponent().getClassName());
        // There is still one photo, so the earlier upload is taken as done rather than sent again,
        // and the screen still finishes and moves on to the QR screen.
        assertEquals(1, server.array("photos").size());
    }

    @Test
    public void failedSaveOffersRetry() throws Exception {
        signIn("welmerel1");
        WelmerelBdSignatureActivity signatures = openSignatures();
        agree(signatures);
        signOn(signatures, R.id.image_customer_signature);
        signOn(signatures, R.id.image_driver_signature);
        // With the server down, Save brings up a retry dialog with the network error and the
        // screen stays open.
        server.stop();
        AlertDialog retry = dialogAfter(() -> tap(signatures.findViewById(R.id.button_signature_save)));
        assertEquals(app.getString(R.string.welmerel_sign_warning_network_error),
                ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        assertFalse(signatures.isFinishing());

        // Once the server is back, the dialog's positive button sends again, and this time the
        // screen finishes with the status stored.
        server.start();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(signatures::isFinishing);
        assertEquals("BD_COMPLETED", server.find("welmerel", "caseId", "5003").get("status").getAsString());
    }
}
