/*
 * Converts an object into ContentValues, the column-to-value map that DatabaseHelper inserts as a
 * row.
 */
package com.peldetra.hexalitepa.database;

import android.content.ContentValues;

public interface ContentValuesSource {
    ContentValues toContentValues();
}
