// Stand-in for the device's media store (the provider behind android.provider.MediaStore, authority
// "media"), which a JVM run does not have. Tests and the start register it, e.g.
// Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY). Rows live in memory;
// each row's file is a real file under the external storage directory (RELATIVE_PATH/DISPLAY_NAME)
// or at the _data path the inserter gives.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The media rows the app inserts, reads and writes through ContentResolver.
 */
public class MediaProvider extends ContentProvider {
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * A new row; without _data its file is RELATIVE_PATH/DISPLAY_NAME under the external storage
     * directory ("Pictures" and a generated name when those are missing).
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        row.put(BaseColumns._ID, id);
        if (row.getAsString(MediaStore.MediaColumns.DATA) == null) {
            String relativePath = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            String displayName = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            File directory = new File(Environment.getExternalStorageDirectory(),
                    relativePath != null ? relativePath : Environment.DIRECTORY_PICTURES);
            File file = new File(directory, displayName != null ? displayName : "IMG_" + id + ".jpg");
            row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        rows.put(id, row);
        return ContentUris.withAppendedId(withoutId(uri), id);
    }

    /**
     * This stub ignores the selection, its arguments and the sort order, so a URI not ending in an
     * id lists every row, whatever collection it was inserted under. Android's media provider
     * filters and sorts by them.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        Long id = idOf(uri);
        if (id != null) {
            if (rows.containsKey(id)) {
                found.add(rows.get(id));
            }
        } else {
            found.addAll(rows.values());
        }
        String[] columns = projection;
        if (columns == null) {
            columns = found.isEmpty() ? new String[]{BaseColumns._ID, MediaStore.MediaColumns.DATA}
                    : found.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * The selection is ignored here too, so only a URI ending in an id updates its one row.
     * Android's provider also updates the rows a selection matches under a collection URI.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Long id = idOf(uri);
        if (id == null || !rows.containsKey(id) || values == null) {
            return 0;
        }
        rows.get(id).putAll(values);
        return 1;
    }

    /**
     * Removes the row and its file.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // As in update, the selection is ignored and a collection URI deletes nothing, while
        // Android's provider deletes the matching rows.
        Long id = idOf(uri);
        ContentValues row = id == null ? null : rows.remove(id);
        if (row == null) {
            return 0;
        }
        new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        return 1;
    }

    @Override
    public synchronized String getType(Uri uri) {
        Long id = idOf(uri);
        ContentValues row = id == null ? null : rows.get(id);
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    /**
     * The row's file, made (with its folders) when it is opened for writing.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row;
        synchronized (this) {
            Long id = idOf(uri);
            row = id == null ? null : rows.get(id);
        }
        if (row == null) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        int fileMode = ParcelFileDescriptor.parseMode(mode);
        if ((fileMode & ParcelFileDescriptor.MODE_CREATE) != 0 || mode.contains("w")) {
            file.getParentFile().mkdirs();
            fileMode |= ParcelFileDescriptor.MODE_CREATE;
        }
        return ParcelFileDescriptor.open(file, fileMode);
    }

    private static Long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        if (last == null) {
            return null;
        }
        try {
            return Long.parseLong(last);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Uri withoutId(Uri uri) {
        if (idOf(uri) == null) {
            return uri;
        }
        List<String> segments = uri.getPathSegments();
        Uri.Builder builder = uri.buildUpon().path(null);
        for (int i = 0; i < segments.size() - 1; i++) {
            builder.appendPath(segments.get(i));
        }
        return builder.build();
    }
}
