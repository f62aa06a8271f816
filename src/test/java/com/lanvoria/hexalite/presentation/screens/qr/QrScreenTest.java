package com.lanvoria.hexalite.presentation.screens.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvoria.hexalite.presentation.screens.WelmerelTestBase;
import com.lanvoria.hexalite.presentation.screens.qr.bdvariant.QrWelmerelBdActivity;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.ui.CaseCategoryPhotoActivity;
import com.peldetra.hexalitepa.network.RestServiceFactory;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The QR code of a signed breakdown (case 5004), opened from the case's photo screen.
 */
public class QrScreenTest extends WelmerelTestBase {

    @Test
    public void qrOfTheDocumentIsShownAndSavedToTheGallery() throws Exception {
        // the base URL as the app's start sets it: host and port
        String host = server.url().substring(0, server.url().length() - 1);
        RestServiceFactory.setBaseUrl(host);
        signIn("welmerel1");
        CaseCategoryPhotoActivity screen = breakdownScreenWithPhoto(5004);
        tap(welmerelButton(screen));
        QrWelmerelBdActivity qr = launch(nextStarted(screen));

        // the case screen names the case by its case number
        assertEquals("C-5004", ((TextView) qr.findViewById(R.id.text_case_id)).getText().toString());
        assertEquals(host + "/driver/welmerel/document/bd/5004", qrText(qr, R.id.image_barcode));

        // the driver allowed storage access earlier; a long press offers to save the code
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        qr.findViewById(R.id.layout_qr_code).performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BD-C-5004.jpg");
        assertTrue(saved.exists());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        assertEquals(host + "/driver/welmerel/document/bd/5004", new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText());
    }
}
