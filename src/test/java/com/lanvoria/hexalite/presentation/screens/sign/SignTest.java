/*
 * Opens the breakdown signatures of case 5003 and drives the signature pad for its two slots, the
 * driver's and the customer's. Each slot opens WelmerelSignActivity for a result. The test draws
 * with drawStroke, saves or cancels, hands the result back with returnResult, and reads what the
 * slot shows. A saved drawing must return as a bitmap of the pad's size with the stroke's start
 * dark; a cancelled pad, or an empty one that is saved, must leave its slot with no bitmap.
 */
package com.lanvoria.hexalite.presentation.screens.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.lanvoria.hexalite.presentation.components.SignatureView;
import com.lanvoria.hexalite.presentation.screens.WelmerelTestBase;
import com.lanvoria.hexalite.presentation.screens.signature.breakdown.WelmerelBdSignatureActivity;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.ui.CaseCategoryPhotoActivity;

import org.junit.Test;

/**
 * The signature pad, opened from the breakdown signatures of case 5003 for the driver
 * (technician) and the customer.
 */
public class SignTest extends WelmerelTestBase {

    /**
     * Both tests start from the same signatures screen, reached through the photo screen's
     * WELMEREL button after the breakdown photo is in place.
     */
    private WelmerelBdSignatureActivity openSignatures() throws Exception {
        signIn("welmerel1");
        CaseCategoryPhotoActivity screen = breakdownScreenWithPhoto(5003);
        tap(welmerelButton(screen));
        return opened(screen, WelmerelBdSignatureActivity.class);
    }

    private static boolean dark(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // A pixel counts as dark when its red, green and blue sum below 300, an average under 100
        // per channel. Black (0) is dark and white (765) is not.
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 100;
    }

    @Test
    public void drawnSignatureIsStoredForItsRole() throws Exception {
        WelmerelBdSignatureActivity signatures = openSignatures();
        tap(signatures.findViewById(R.id.image_driver_signature));
        WelmerelSignActivity sign = opened(signatures, WelmerelSignActivity.class);
        assertEquals(app.getString(R.string.technician_sign_screen_title), sign.getTitle().toString());
        // no agreement above the driver's pad
        assertEquals(View.GONE, sign.findViewById(R.id.container_agreement_screen).getVisibility());
        SignatureView pad = sign.findViewById(R.id.signature_view);
        assertTrue(pad.isEmpty());
        drawStroke(pad);
        assertFalse(pad.isEmpty());
        sign.findViewById(R.id.button_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        returnResult(signatures, sign);

        // the driver's slot shows the drawing: the pad's size, the stroke dark on white
        Bitmap driver = shown(signatures, R.id.image_driver_signature);
        assertEquals(pad.getWidth(), driver.getWidth());
        assertEquals(pad.getHeight(), driver.getHeight());
        // (20,20) is where drawStroke puts its ACTION_DOWN. Its points stay within x 20 to 170 and
        // y 20 to 40, so the spot 10 px inside the bottom-right corner should remain white.
        assertTrue(dark(driver, 20, 20));
        assertFalse(dark(driver, pad.getWidth() - 10, pad.getHeight() - 10));
        // Saving the driver's signature must leave the customer slot without a bitmap.
        assertNull(shown(signatures, R.id.image_customer_signature));
    }

    @Test
    public void cancelledOrEmptyPadStoresNoSignature() throws Exception {
        WelmerelBdSignatureActivity signatures = openSignatures();
        tap(signatures.findViewById(R.id.image_customer_signature));
        WelmerelSignActivity sign = opened(signatures, WelmerelSignActivity.class);
        // the customer signs below the agreement, on a pad that warns against signing for others
        assertNotNull(sign.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.container_agreement_screen));
        drawStroke(sign.findViewById(R.id.signature_view));
        // Cancelling after drawing still returns RESULT_CANCELED, and the customer slot stays
        // empty.
        sign.findViewById(R.id.button_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sign).getResultCode());
        returnResult(signatures, sign);
        assertNull(shown(signatures, R.id.image_customer_signature));

        tap(signatures.findViewById(R.id.image_driver_signature));
        WelmerelSignActivity empty = opened(signatures, WelmerelSignActivity.class);
        // Saving a pad with nothing drawn leaves the driver slot empty and keeps the screen's own
        // save button disabled.
        empty.findViewById(R.id.button_save).performClick();
        returnResult(signatures, empty);
        assertNull(shown(signatures, R.id.image_driver_signature));
        assertFalse(signatures.findViewById(R.id.button_signature_save).isEnabled());
    }
}
