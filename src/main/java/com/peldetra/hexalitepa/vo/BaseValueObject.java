/*
 * Gives value objects lenient JSON readers. Each extract method reads one key from an org.json
 * JSONObject and catches any exception, such as a missing key, an unconvertible value or a null
 * object. It logs the exception and returns a fixed fallback, so callers need no try blocks.
 * Subclasses such as VehicleVO build their fields from these calls.
 */
package com.peldetra.hexalitepa.vo;

import android.util.Log;

import org.json.JSONObject;

public abstract class BaseValueObject {
    public static final String TAG = "BaseValueObject";

    /**
     * These are the fallbacks returned when a read fails. A real value equal to one of them, such
     * as -1 or false, can't be told apart from a failure.
     */
    private static final int INVALID_INT = -1;
    private static final String INVALID_STRING = "";
    private static final boolean INVALID_BOOLEAN = false;
    private static final float INVALID_FLOAT = -1;
    private static final long INVALID_LONG = -1;

    public static final String COL_BREAK_DOWN_LOCATION_LAT = "latitude";
    public static final String COL_BREAK_DOWN_LOCATION_LON = "longitude";

    public boolean extractBooleanValue(final JSONObject obj, final String forColumn) {
        boolean value = INVALID_BOOLEAN;
        try {
            value = obj.getBoolean(forColumn);
        } catch (Exception e) {
            Log.e(TAG, "extractBooleanValue: " + e.getLocalizedMessage(), e.getCause());
        }
        return value;
    }

    /**
     * Starts from the float fallback widened to double, so a failed read returns -1.0.
     */
    public double extractDoubleValue(final JSONObject obj, final String forColumn) {
        double value = INVALID_FLOAT;
        try {
            value = obj.getDouble(forColumn);
        } catch (Exception e) {
            Log.e(TAG, "extractFloatValue: " + e.getLocalizedMessage(), e.getCause());
        }
        return value;
    }

    public int extractIntValue(final JSONObject obj, final String forColumn) {
        int value = INVALID_INT;
        try {
            value = obj.getInt(forColumn);
        } catch (Exception e) {
            Log.e(TAG, "extractIntValue: " + e.getLocalizedMessage(), e.getCause());
        }
        return value;
    }

    public String extractStringValue(final JSONObject obj, final String forColumn) {
        String value = INVALID_STRING;
        try {
            value = obj.getString(forColumn);
            // getString returns a JSON null as the text "null". So a JSON null, or any literal
            // "null" string in any case or with padding, becomes empty.
            if (value.trim().equalsIgnoreCase("null")) {
                value = "";
            }
        } catch (Exception e) {
            Log.e(TAG, "extractStringValue: " + e.getLocalizedMessage(), e.getCause());
        }
        return value;
    }
}
