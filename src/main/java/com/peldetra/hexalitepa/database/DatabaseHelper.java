/*
 * Manages a single SQLite database holding one table of push notification history, built from
 * scratch when the database is first created. Rows come from any ContentValuesSource, inserted one
 * at a time or as a batch in one transaction, and are read back by job id into value objects. The
 * data methods are synchronized on the instance from getInstance. Each gets the database, does its
 * work and closes it before returning.
 */
package com.peldetra.hexalitepa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.vo.PushHistoryTransactionVO;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "hexalitemasterdb.db";
    /**
     * Passed to SQLiteOpenHelper; on an existing database with a lower stored version, onUpgrade
     * runs instead of onCreate.
     */
    private static final int DB_VERSION = 2;
    public static final String TAG = "AppDBHelper";
    /**
     * The used column is 0 for any row whose values leave it out.
     */
    public static final String CREATE_TABLE_PUSH_HISTORY = "CREATE TABLE PushHistoryTransaction(" +
            "alertType NUMBER , " +
            "notificationType NUMBER , " +
            "caseStatus TEXT , " +
            "driverId TEXT , " +
            "etaActual TEXT , " +
            "etaGeo TEXT , " +
            "jobId TEXT , " +
            "messageId TEXT , " +
            "sender TEXT ," +
            "caseNumber TEXT , " +
            "used NUMBER DEFAULT(0) " +
            ")";

    private static DatabaseHelper instance;

    /**
     * Creates the helper lazily and once per process; the synchronization keeps two first calls
     * from building two helpers, and later context arguments are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        // Drop comes before create so onCreate works even if a table of that name already exists,
        // all within one transaction.
        db.execSQL("DROP TABLE IF EXISTS 'PushHistoryTransaction'");
        db.execSQL(CREATE_TABLE_PUSH_HISTORY);
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Errors are logged and sent to analytics, not rethrown, so callers cannot tell a failed
     * insert; the finally block closes the database on both paths.
     */
    private synchronized void insertRow(String tableName, ContentValuesSource contentValuesSource) {

        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            database.beginTransaction();

            ContentValues values = contentValuesSource.toContentValues();
            database.insert(tableName, null, values);
            database.setTransactionSuccessful();
            database.endTransaction();

        } catch (Exception e) {
            Log.e(TAG, "addSingleContentValue: ", e);
            AnalyticsTracker.trackError(e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    public synchronized void addPushHistory(PushHistoryTransactionVO pushHistoryTransactionVO) {
        insertRow("PushHistoryTransaction", pushHistoryTransactionVO);
    }

    /**
     * Inserts all sources in one transaction committed after the loop; an empty list commits an
     * empty transaction. Unlike insertRow, any Throwable closes the database and propagates to the
     * caller.
     */
    public synchronized void insertRows(String tableName, ArrayList<ContentValuesSource> contentValuesSources) {

        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            database.beginTransaction();
            for (ContentValuesSource contentValuesSource : contentValuesSources) {
                ContentValues values = contentValuesSource.toContentValues();
                database.insert(tableName, null, values);
            }
            database.setTransactionSuccessful();
            database.endTransaction();

        } catch (Throwable e) {
            if (database != null) {
                database.close();
            }
            throw e;
        }
        database.close();

    }

    public synchronized void addPushHistories(ArrayList<ContentValuesSource> pushHistoryTransactionVOs) {
        insertRows("PushHistoryTransaction", pushHistoryTransactionVOs);
    }

    /**
     * Matches on the trimmed job id, so stored "J1" is found by " J1 "; returns null, not an empty
     * list, when nothing matches. Cursor and database are closed even if reading a row throws.
     */
    public synchronized ArrayList<PushHistoryTransactionVO> findByJobId(String jobId) {
        SQLiteDatabase database = null;
        Cursor c = null;
        try {

            database = this.getReadableDatabase();
            c = database.query(
                    "PushHistoryTransaction",  // The table to query
                    null,                               // The array of columns to return (pass null to get all)
                    "jobId = ?",                  // The columns for the WHERE clause
                    new String[]{jobId.trim()},                               // The values for the WHERE clause
                    null,                               // don't group the rows
                    null,                               // don't filter by row groups
                    null                                // The sort order
            );
            ArrayList<PushHistoryTransactionVO> results = null;
            if (c.moveToFirst()) {
                results = new ArrayList<PushHistoryTransactionVO>();
                do {
                    PushHistoryTransactionVO item = new PushHistoryTransactionVO();
                    item.readFromCursor(c);
                    results.add(item);
                } while (c.moveToNext());
            }
            return results;


        } finally {
            if (c != null) {
                c.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }
}
