/*
 * Reads a whole raw resource or asset file into a String by copying it through an 8 KB buffer.
 */
package com.peldetra.hexalitepa.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resource reader for raw or assets resources
 */
public class ResourceReader {


    public static String readResourceText(String file, boolean isRawResource,
                                          Context context) throws IOException {

        ByteArrayOutputStream byos = new ByteArrayOutputStream();
        InputStream is = null;
        try {

            // Raw mode looks the name up in the app package, and an unknown name gives id 0, which
            // makes openRawResource throw. Asset mode treats file as a path inside the assets
            // folder.
            if (isRawResource) {
                //read file from raw with fileName
                int id = context.getResources().getIdentifier(file, "raw",
                        context.getPackageName());
                is = context.getResources().openRawResource(id);
            } else {
                //from an assets file, read with asserts
                is = context.getResources().getAssets().open(file);
            }

            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                byos.write(buffer, 0, n);
            }

            // Bytes are turned into text with the platform default charset.
            return byos.toString();
        } finally {
            try {
                byos.close();
            } catch (Throwable ignoreMe) {
            }
            // is stays null if opening failed, and the check keeps a NullPointerException from
            // hiding the original error.
            if (is != null) {
                is.close();
            }
        }
    }
}
