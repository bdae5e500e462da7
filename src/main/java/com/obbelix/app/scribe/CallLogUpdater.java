package com.obbelix.app.scribe;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;

/**
 * Brings the cached names and numbers in the call log into line with the current contacts. It
 * marks the observer as pending whenever it writes a row.
 */
class CallLogUpdater implements Runnable {
    final CallLogSyncThread thread;

    CallLogUpdater(CallLogSyncThread callLogSyncThread) {
        thread = callLogSyncThread;
    }

    public void run() {   //fetch the newest entries from CallLog provider, count taken from the settings
        // The row limit comes from the "rows_loaded" setting, with a default of 50. It is appended
        // to the sort order, so only the newest N calls are checked.
        Cursor observedCursor = thread.owner.launcher.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT " + thread.owner.launcher.callogPrefs.getInt("rows_loaded", 50));
        if (observedCursor.moveToFirst()) { //reads form newest to oldest entry
            do {
                String readNumber = observedCursor.getString(observedCursor.getColumnIndex(CallLog.Calls.NUMBER));
                String readName = observedCursor.getString(observedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                // Private numbers come back as the localized private label, so that label is
                // compared against the cached name.
                String currentName = new ContactLookup(thread.owner.launcher).lookupContactName(readNumber);
                long callId = observedCursor.getLong(observedCursor.getColumnIndex(CallLog.Calls._ID));
                ContentValues values = new ContentValues();
                if (currentName != null && readName != null) {  //both records contains content
                    if (!currentName.equals(readName)) {  //update if differ
                        values.put(CallLog.Calls.CACHED_NAME, currentName);
                        thread.owner.launcher.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, "_id =" + callId, null);
                        thread.owner.pending = true;
                    }
                } else {//at most 1 of them contains name
                    // The contact no longer matches this number. If a contact whose name contains
                    // the cached name has a number, the row takes that number. Otherwise the
                    // cached name is cleared.
                    if (currentName == null && readName != null) {
                        //info had removed from Contact, update call info with cashed Contact
                        String currentNumber = new ContactLookup(thread.owner.launcher).findNumberByName(readName);
                        if (currentNumber != null) {
                            values.put(CallLog.Calls.NUMBER, currentNumber);
                        } else {
                            // currentNumber is null on this branch, so CACHED_NAME is written as
                            // null.
                            values.put(CallLog.Calls.CACHED_NAME, currentNumber);  //clears the cached name
                        }
                        thread.owner.launcher.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, "_id =" + callId, null);
                        thread.owner.pending = true;
                    } else {
                        if (currentName != null && readName == null) {
                            //info has been added to Contact, update call info with current
                            values.put(CallLog.Calls.CACHED_NAME, currentName);
                            thread.owner.launcher.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, "_id =" + callId, null);
                            thread.owner.pending = true;
                        }
                    }
                }
            } while (observedCursor.moveToNext());
        }
        if (observedCursor != null) observedCursor.close();
        // The list is reloaded when a row changed or when a contact was created or viewed, even if
        // no row changed.
        if (thread.owner.pending || thread.owner.launcher.contactsPrefs.getBoolean("is_new_contact_clicked", false) || thread.owner.launcher.contactsPrefs.getBoolean("is_view_contact_clicked", false)) {
            //reload when entries changed or a contact was created or viewed
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(thread.owner.launcher).sendBroadcast(new Intent("reload_list"));
        }
    }
}
