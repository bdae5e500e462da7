package com.obbelix.app.scribe;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.obbelix.app.scribe.host.CallLogProvider;
import com.obbelix.app.scribe.host.ContactsProvider;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

// The host's providers, keeping each cursor they hand out, so a test can tell which the app left
// open.
public final class OpenedCursors {

    /**
     * Static, so it outlives a single test; register() empties it.
     */
    static final List<Cursor> handedOut = new ArrayList<>();

    public static class Calls extends CallLogProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return keep(super.query(uri, projection, selection, selectionArgs, sortOrder));
        }
    }

    public static class Contacts extends ContactsProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return keep(super.query(uri, projection, selection, selectionArgs, sortOrder));
        }
    }

    private static Cursor keep(Cursor cursor) {
        handedOut.add(cursor);
        return cursor;
    }

    // In place of HostProviders.register().
    static void register() {
        // Emptied before the providers are installed, so cursors from an earlier test are not
        // counted.
        handedOut.clear();
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    // How many are still open besides the one the screen shows.
    static int openBesides(Cursor shown) {
        int open = 0;
        for (Cursor cursor : handedOut) {
            // The shown cursor is excluded by identity, not by content.
            if (cursor != shown && !cursor.isClosed()) open++;
        }
        return open;
    }
}
