/*
 * Host stand-in for the phone's system call-log provider (authority "call_log", CallLog.Calls),
 * which Robolectric does not have. It keeps the calls in an in-memory SQLite table and answers
 * only what the app calls on CallLog.Calls.CONTENT_URI: query (the app's selections and sort
 * orders, "date DESC LIMIT n" included), insert, update and delete, notifying the observers of
 * that URI of each change.
 */
package com.obbelix.app.scribe.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

public class CallLogProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (" + CallLog.Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CallLog.Calls.NUMBER + " TEXT, " + CallLog.Calls.DATE + " INTEGER, "
                + CallLog.Calls.DURATION + " INTEGER, " + CallLog.Calls.TYPE + " INTEGER, "
                + CallLog.Calls.CACHED_NAME + " TEXT)");
        return true;
    }

    // The only table: CallLog.Calls.CONTENT_URI.
    private static void checkUri(Uri uri) {
        // Item URIs such as CONTENT_URI/5 throw here, while the system call-log provider accepts
        // them.
        if (!CallLog.Calls.CONTENT_URI.equals(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    // The sort order goes into ORDER BY as it is, so "date DESC LIMIT n" limits the rows.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        long id = db.insert("calls", null, values);
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        int count = db.update("calls", values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        int count = db.delete("calls", selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the system provider reports a MIME type for the calls URI.
        return null;
    }
}
