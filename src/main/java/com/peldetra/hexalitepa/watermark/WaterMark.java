package com.peldetra.hexalitepa.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.peldetra.hexalitepa.imaging.ImageScaler;
import com.peldetra.hexalitepa.imaging.exif.ExifHelper;

import java.util.Locale;

/**
 * Stamps evidence photos with who took them, where and when.
 */
public class WaterMark {

    /**
     * Loads the photo scaled to maxEdge pixels on its longer edge, turned upright by its EXIF
     * orientation, and writes three lines in its bottom-left corner: the stamp text, the
     * coordinates and the date taken.
     *
     * @return the stamped bitmap, or null when the file cannot be decoded
     */
    public static Bitmap addWatermark(String path, int maxEdge, String stampText, double latitude, double longitude,
                                      String dateTime) {
        Bitmap scaled = ImageScaler.loadScaledBitmap(path, maxEdge);
        if (scaled == null) {
            return null;
        }
        Bitmap upright = ExifHelper.applyExifOrientation(scaled, path);
        if (upright == null) {
            return null;
        }
        Bitmap stamped = upright.copy(Bitmap.Config.ARGB_8888, true);
        if (stamped == null) {
            return null;
        }
        if (stamped != upright) {
            upright.recycle();
        }

        String[] lines = {
                stampText == null ? "" : stampText,
                String.format(Locale.US, "%.6f, %.6f", latitude, longitude),
                dateTime == null ? "" : dateTime
        };

        Canvas canvas = new Canvas(stamped);
        // The text height follows the picture size: 1/32 of the shorter edge, at least 12 px.
        float textSize = Math.max(12f, Math.min(stamped.getWidth(), stamped.getHeight()) / 32f);
        float margin = textSize / 2;

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(textSize);
        text.setShadowLayer(2f, 1f, 1f, Color.BLACK);

        Paint background = new Paint();
        background.setColor(Color.argb(96, 0, 0, 0));

        float lineHeight = textSize * 1.25f;
        float top = stamped.getHeight() - margin - lineHeight * lines.length;
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, text.measureText(line));
        }
        canvas.drawRect(0, top - margin / 2, Math.min(stamped.getWidth(), width + 2 * margin), stamped.getHeight(), background);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], margin, top + lineHeight * (i + 1) - (lineHeight - textSize), text);
        }
        return stamped;
    }
}
