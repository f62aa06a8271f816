/*
 * Keeps a process-wide DatabaseManager together with the DatabaseHelper given to initialize. Only
 * the first call stores a helper; later calls keep the earlier one.
 */
package com.peldetra.hexalitepa.database;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteDatabase mDatabase;
    private static DatabaseHelper mDatabaseHelper;
    private int mOpenCounter;


    public static synchronized void initialize(DatabaseHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }
    }

}
