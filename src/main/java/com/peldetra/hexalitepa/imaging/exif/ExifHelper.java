package com.peldetra.hexalitepa.imaging.exif;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.peldetra.hexalitepa.util.AnalyticsTracker;

import java.io.IOException;

public class ExifHelper {
    private static final String TAG = "PhotoExif";

    /**
     * @param path     path to the file
     * @param original original bitmap
     * @return returns the bitmap transformed according to the stored orientation
     */
    public static Bitmap applyExifOrientation(Bitmap original, String path) {
        // A file without readable orientation yields 0, which leaves the image unrotated.
        int imageOrientation = readOrientation(path);

        return rotateBitmap(original, imageOrientation);
    }

    /**
     * Obtain the orientation information stored in image
     *
     * @param mediaPhotoPath path of the image file
     */
    private static int readOrientation(String mediaPhotoPath) {
        // Stays 0 if the file cannot be opened; the IOException is only logged.
        int imageOrientation = 0;
        // Get image orientation
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(mediaPhotoPath);
        } catch (IOException e) {
            Log.e(TAG, "getImageOrientation", e);
        }
        if (exifInterface != null) {
            imageOrientation = exifInterface.getAttributeInt("Orientation", 0);
        }

        return imageOrientation;
    }

    private static Bitmap rotateBitmap(Bitmap scaledBitmap, int imageOrientation) {
        Bitmap rotatedBitmap = null;

        if (scaledBitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();

        // Values 6, 3 and 8 rotate by 90, 180 and -90 degrees. Values 7, 5 and 4 apply the same
        // kind of rotation and then mirror it horizontally with postScale.
        switch (imageOrientation) {
            case 6:
                matrix.setRotate(90);
                break;
            case 3:
                matrix.setRotate(180);
                break;
            case 8:
                matrix.setRotate(-90);
                break;
            case 7:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case 5:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case 4:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            default:
                // no transform; the bitmap still goes through the identity matrix below
                rotatedBitmap = scaledBitmap;
                break;
        }

        try {
            // The filter flag is true for smoother output. On success the input bitmap is
            // recycled unless it is itself the result, so callers must not use it afterwards.
            rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            if (rotatedBitmap != scaledBitmap) {
                scaledBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the input is not recycled. The method then returns null for the
            // rotating cases, and returns the input bitmap for the default case.
            Log.e(TAG, "rotateBitmap", e);
        }

        return rotatedBitmap;
    }

    /**
     * This will put more EXIF data into an image file
     *
     * @param path        The path of the image file
     * @param latitude    The latitude to store
     * @param longitude   The longitude ot store
     * @param dateString  The time image was taken ond date as a string, format: yyyy:MM:dd HH:mm:ss
     * @param description The description to add
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static void writeExifData(String path, double latitude, double longitude, String dateString, String description) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setLatLong(latitude, longitude);
            // The same date string goes into all three date tags, and the description into both
            // description tags.
            exif.setAttribute("DateTime", dateString);
            exif.setAttribute("DateTimeOriginal", dateString);
            exif.setAttribute("DateTimeDigitized", dateString);
            exif.setAttribute("ImageDescription", description);
            exif.setAttribute("UserComment", description);
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
            AnalyticsTracker.trackError(e);
        }
    }
}
