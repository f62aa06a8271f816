/*
 * Opens the QR screen for case 5004 through the WELMEREL button on the breakdown photo screen,
 * reads the barcode it shows and saves that barcode to the gallery. The decoded text must be the
 * REST host recorded by the base class followed by the document path, so it depends on the base
 * URL set before each test. Saving needs a granted storage permission, a long press and a
 * confirmed dialog; the stored image is then found in MediaStore by its display name.
 */
package com.lanvoria.hexalite.presentation.screens.qr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvoria.hexalite.presentation.screens.WelmerelTestBase;
import com.lanvoria.hexalite.presentation.screens.qr.bdvariant.QrWelmerelBdActivity;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.ui.CaseCategoryPhotoActivity;

import org.junit.Test;

/**
 * The QR code of a signed breakdown (case 5004), opened from the case's photo screen.
 */
public class QrScreenTest extends WelmerelTestBase {

    @Test
    public void qrOfTheDocumentIsShownAndSavedToTheGallery() throws Exception {
        signIn("welmerel1");
        CaseCategoryPhotoActivity screen = breakdownScreenWithPhoto(5004);
        tap(welmerelButton(screen));
        QrWelmerelBdActivity qr = launch(nextStarted(screen));

        // the case screen names the case by its case number
        assertEquals("C-5004", ((TextView) qr.findViewById(R.id.text_case_id)).getText().toString());
        // qrText reads the shown bitmap with ZXing's QR reader, and host is the server address
        // without its trailing slash, as set in the base class.
        assertEquals(host + "/driver/welmerel/document/bd/5004", qrText(shown(qr, R.id.image_barcode)));

        // the driver allowed storage access earlier; a long press offers to save the code
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // dialogAfter waits until a new AlertDialog, different from any shown before the long
        // press, is showing.
        AlertDialog offer = dialogAfter(qr.findViewById(R.id.layout_qr_code)::performLongClick);
        assertEquals(app.getString(R.string.qr_telehealth_message_allow_save),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // Accepting the offer starts the save, and waitFor lets the result reach the screen.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);

        // Success is reported in a snackbar, so its text is looked up in the window's decor view.
        TextView message = qr.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.message_save_success), message.getText().toString());
        // the gallery lists a picture of the code as the screen shows it
        View code = qr.findViewById(R.id.layout_qr_code);
        Bitmap picture = null;
        // Every image row is scanned. If no row is named BD-C-5004.jpg, picture stays null and the
        // size checks below fail.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (rows.moveToNext()) {
                if ("BD-C-5004.jpg".equals(rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)))) {
                    assertEquals("image/jpeg", rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
                    picture = BitmapFactory.decodeFile(rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                }
            }
        }
        // The saved picture has the on-screen layout's exact size, so it is a capture of that view
        // rather than a rescaled code.
        assertEquals(code.getWidth(), picture.getWidth());
        assertEquals(code.getHeight(), picture.getHeight());
    }
}
