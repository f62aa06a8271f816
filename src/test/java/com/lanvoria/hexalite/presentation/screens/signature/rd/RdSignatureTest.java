/*
 * Drives the repair-shop signature step of case 5002, reached from the case's photo screen once
 * the case is at the delivery point. openRepair signs in and opens the step. Each test then fills
 * in the company name, agreement and signatures, or refuses, saves, and reads what the stub server
 * stored. Unlike the breakdown step, the accepted option is already selected when the screen
 * opens. A failed save starts the app's alert screen rather than a retry dialog.
 */
package com.lanvoria.hexalite.presentation.screens.signature.rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvoria.hexalite.presentation.screens.WelmerelTestBase;
import com.lanvoria.hexalite.presentation.screens.agreement.WelmerelAgreementActivity;
import com.lanvoria.hexalite.presentation.screens.qr.rdvariant.QrWelmerelRdActivity;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.ui.CaseCategoryPhotoActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The repair-shop signatures of case 5002, at the delivery point after the breakdown step.
 */
public class RdSignatureTest extends WelmerelTestBase {

    private WelmerelRdSignatureActivity openRepair() throws Exception {
        signIn("welmerel1");
        // The status passed here puts the photo screen at the delivery point, where its button
        // leads to this step.
        CaseCategoryPhotoActivity screen = caseScreen(5002, CaseStatus.ArrivedAtDeliveryPointStatus);
        tap(welmerelButton(screen));
        return opened(screen, WelmerelRdSignatureActivity.class);
    }

    @Test
    public void signedRepairIsSentAndItsQrShown() throws Exception {
        WelmerelRdSignatureActivity repair = openRepair();
        View save = repair.findViewById(R.id.button_signature_save);
        // Accepted is preselected, yet Save stays disabled until the agreement and both signatures
        // are given.
        assertTrue(((RadioButton) repair.findViewById(R.id.radio_button_accepted)).isChecked());
        assertFalse(save.isEnabled());

        ((EditText) repair.findViewById(R.id.edit_text_company_name)).setText("Springfield Repairs");
        // Touching the agreement box opens the agreement page; ticking and keeping there, then
        // handing its result back, ticks the box here.
        touch(repair.findViewById(R.id.check_box_repair_shop_agreement));
        WelmerelAgreementActivity agreement = opened(repair, WelmerelAgreementActivity.class);
        agreement.findViewById(R.id.check_box_accept_customer_agreement).performClick();
        agreement.findViewById(R.id.button_keep).performClick();
        returnResult(repair, agreement);
        signOn(repair, R.id.image_repair_shop_signature);
        // The repair shop's signature alone does not enable Save, because the driver's is needed
        // too.
        assertFalse(save.isEnabled());
        signOn(repair, R.id.image_driver_signature);
        assertTrue(save.isEnabled());
        tap(save);
        waitFor(repair::isFinishing);

        JsonObject welmerel = server.find("welmerel", "caseId", "5002");
        assertEquals("RD_COMPLETED", welmerel.get("status").getAsString());
        assertEquals("Springfield Repairs", welmerel.get("companyName").getAsString());
        // Both signatures are stored, repair shop first, each named by case, step and signer.
        assertEquals(List.of("RD_REPAIR_SHOP_SIGNATURE=5002_RD_repairshop", "RD_DRIVER_SIGNATURE=5002_RD_driver"),
                keys(welmerel.getAsJsonArray("rdSignatures")));

        Intent toQr = nextStarted(repair);
        assertEquals(QrWelmerelRdActivity.class.getName(), toQr.getComponent().getClassName());
        // The QR screen is started from the captured intent so its content can be checked: the
        // case label and a QR code pointing at the case's repair document on the stub server.
        QrWelmerelRdActivity qr = launch(toQr);
        assertEquals("EXT2-5002", ((TextView) qr.findViewById(R.id.text_case_id)).getText().toString());
        assertEquals(host + "/driver/welmerel/document/rd/5002", qrText(shown(qr, R.id.image_barcode)));
    }

    @Test
    public void refusingRepairShopSendsOnlyTheDriversSignature() throws Exception {
        WelmerelRdSignatureActivity repair = openRepair();
        ((EditText) repair.findViewById(R.id.edit_text_company_name)).setText("Springfield Repairs");
        // Refusing hides the repair-shop signature pad.
        repair.findViewById(R.id.radio_button_refuses).performClick();
        assertEquals(View.GONE, repair.findViewById(R.id.image_repair_shop_signature).getVisibility());
        signOn(repair, R.id.image_driver_signature);
        tap(repair.findViewById(R.id.button_signature_save));
        waitFor(repair::isFinishing);

        JsonObject welmerel = server.find("welmerel", "caseId", "5002");
        // Although a company name was typed, refusal sends it empty, along with only the driver's
        // signature.
        assertEquals("", welmerel.get("companyName").getAsString());
        assertEquals(List.of("RD_DRIVER_SIGNATURE=5002_RD_driver"), keys(welmerel.getAsJsonArray("rdSignatures")));
    }

    @Test
    public void theRefusedLabelRefusesAndItsIconOffersTheCall() throws Exception {
        WelmerelRdSignatureActivity repair = openRepair();
        RadioButton refuses = repair.findViewById(R.id.radio_button_refuses);
        // Index 2 of the compound drawables is the end icon: a tap 2 px left of it hits the label,
        // and a tap at its middle hits the icon.
        int icon = refuses.getCompoundDrawables()[2].getBounds().width();
        tapAt(refuses, refuses.getWidth() - icon - 2);
        assertTrue(refuses.isChecked());
        assertEquals(View.GONE, repair.findViewById(R.id.image_repair_shop_signature).getVisibility());

        tapAt(refuses, refuses.getWidth() - icon / 2);
        // The icon opens the call dialog with this case's phone number.
        assertEquals(repair.getString(R.string.msg_call_tap_dialog, "5550100100"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void failedSaveTellsSomethingWentWrong() throws Exception {
        WelmerelRdSignatureActivity repair = openRepair();
        repair.findViewById(R.id.radio_button_refuses).performClick();
        signOn(repair, R.id.image_driver_signature);
        // With the server down, the save cannot reach it.
        server.stop();
        tap(repair.findViewById(R.id.button_signature_save));

        // The failure shows up as the app's alert activity with the generic message, passed as an
        // intent extra, while the signature screen stays open.
        Intent alert = nextStarted(repair);
        assertEquals(HexaliteAlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(app.getString(R.string.something_went_wrong),
                alert.getCharSequenceExtra("com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_MESSAGE").toString());
        assertFalse(repair.isFinishing());
        server.start();
        // Once restarted, the server still holds the case at its breakdown status, so nothing from
        // the failed save was stored.
        assertEquals("BD_COMPLETED", server.find("welmerel", "caseId", "5002").get("status").getAsString());
    }
}
