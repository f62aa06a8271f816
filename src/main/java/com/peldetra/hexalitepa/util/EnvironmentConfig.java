/*
 * Loads the asset hexalite.properties on first use and caches it in a static field, so later calls
 * reuse the same Properties object for the life of the process.
 */
package com.peldetra.hexalitepa.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties Helper for all config variables.
 */
public class EnvironmentConfig {
    public static final String ENVIRONMENT = "ENV";
    public static final String PUSH_SUPPORT_POLLING = "PUSH_SUPPORT_POLLING";
    private static Properties propertiesFile;

    public static String getEnvironment(Context ctx) throws IOException {
        // Returns null when the file has no ENV entry.
        return getProperties(ctx).getProperty(ENVIRONMENT);
    }

    public static Properties getProperties(Context ctx) throws IOException {
        if (EnvironmentConfig.propertiesFile == null) {

            // Throws IOException if the asset is missing, before anything is cached.
            InputStream rawResource = ctx.getAssets().open("hexalite.properties");
            try {
                propertiesFile = new Properties();
                propertiesFile.load(rawResource);
            } catch (Throwable e) {
                // Resetting the cache on failure makes the next call retry the load instead of
                // returning a partly filled object; the error is then rethrown to the caller.
                propertiesFile = null;
                if (rawResource != null) {
                    try {
                        rawResource.close();
                    } catch (Throwable ignore) {
                    }
                }
                throw e;
            }
            if (rawResource != null) {
                rawResource.close();
            }

        }
        return propertiesFile;
    }
}
