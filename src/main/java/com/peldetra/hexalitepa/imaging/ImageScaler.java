/*
 * Loads an image file as a mutable bitmap and shrinks it only when its longer edge exceeds the
 * limit, keeping the aspect ratio.
 */
package com.peldetra.hexalitepa.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageScaler {

    /**
     * Returns the decoded bitmap itself when it already fits or when any step throws; otherwise it
     * returns a scaled copy and recycles the original.
     */
    public static Bitmap loadScaledBitmap(
            final String imagePath,
            final int maxEdgePixels) {
        Bitmap fileBitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        fileBitmap = BitmapFactory.decodeFile(imagePath, options);

        /*
         * Only go forward with the scaling if it will be necessary to
         */
        try {
            // If decoding fails the bitmap is null, this call throws, and the catch returns that
            // null.
            if (fileBitmap.getHeight() >= fileBitmap.getWidth()) {
                if (fileBitmap.getHeight() <= maxEdgePixels) {
                    return fileBitmap;
                }
            } else if (fileBitmap.getWidth() <= maxEdgePixels) {
                return fileBitmap;
            }
        } catch (Exception e) {
            return fileBitmap;
        }

        //scale down so that the longer edge equals maxEdgePixels
        Bitmap scaledDownBitmap = null;

        try {
            if (fileBitmap.getHeight() >= fileBitmap.getWidth()) {
                // Example: 3000x4000 with a limit of 1024 gives ratio 0.75 and width (int) 768.0 =
                // 768, height 1024; the cast truncates any fraction.
                double ratio = ((double) fileBitmap.getWidth()) / ((double) fileBitmap.getHeight());
                int fullScaledWidth = (int) (ratio * maxEdgePixels);

                scaledDownBitmap = Bitmap.createScaledBitmap(fileBitmap, fullScaledWidth, maxEdgePixels, false);
            } else {
                double ratio = ((double) fileBitmap.getHeight()) / ((double) fileBitmap.getWidth());
                int fullScaledHeight = (int) (ratio * maxEdgePixels);
                // The last argument, false, turns off bilinear filtering for the resize.
                scaledDownBitmap = Bitmap.createScaledBitmap(fileBitmap, maxEdgePixels, fullScaledHeight, false);
            }
        } catch (Exception e) {
            return fileBitmap;
        }

        try {
            fileBitmap.recycle();
        } catch (Exception e) {
            return fileBitmap;
        }

        return scaledDownBitmap;
    }
}
