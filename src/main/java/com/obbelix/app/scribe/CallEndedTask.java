/*
 * Runs after a call ends. When the call prefs mark the call as recorded, it reads the newest
 * call-log row and stores the recording path and that call's details in the local recordings
 * database. It then closes the cursor and, if the call-log screen is flagged open, sends a local
 * broadcast asking it to reload. Last, it wipes the per-call prefs, backs up the database and
 * stops the owning service. The service's dbHelper and database fields are replaced each time the
 * recorded branch runs.
 */
package com.obbelix.app.scribe;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.CallLog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class CallEndedTask implements Runnable {
	final ServiceCallEnded service;
	
	CallEndedTask(ServiceCallEnded service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		// Sorting by _ID descending puts the most recent call first, which is the row moveToFirst
		// picks below.
		Cursor managedCursor = this.service.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls._ID + " DESC");
		if(this.service.callPrefs.getBoolean("is_recorded", false)) {
			this.service.dbHelper = new RecordingsDatabaseHelper(this.service, "myDB", null, 1);
        	this.service.database = this.service.dbHelper.getWritableDatabase();
        	ContentValues recordingsContentValues = new ContentValues();
    		ContentValues callsContentValues = new ContentValues();
    		if(managedCursor.moveToFirst()) {
                // The recordings row links the saved file to the call through callogid. If
                // recording_path was never stored, filepath is null; fav starts at 0 and note
                // starts empty.
                recordingsContentValues.put("filepath", this.service.callPrefs.getString("recording_path", null));
                recordingsContentValues.put("callogid", managedCursor.getInt(managedCursor.getColumnIndex("_id")));
                recordingsContentValues.put("fav", 0);
                recordingsContentValues.put("note", "");
                this.service.database.insert("recordings", null, recordingsContentValues);
                
                // The calls row keeps a local copy of the call-log number, date, duration, cached
                // name and type, keyed by the same call-log id as callogid above.
                callsContentValues.put("callid", managedCursor.getInt(managedCursor.getColumnIndex(CallLog.Calls._ID)));
        		callsContentValues.put("number", managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.NUMBER)));
        		callsContentValues.put("date", managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.DATE)));
        		callsContentValues.put("duration", managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.DURATION)));
        		callsContentValues.put("cashedname", managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME)));
        		callsContentValues.put("type", managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.TYPE)));                
        		this.service.database.insert("calls", null, callsContentValues);
            }
			this.service.database.close();
        }
		// The cursor is closed whether or not a recording was stored.
		if(managedCursor != null)
			managedCursor.close();
		if(this.service.callLogPrefs.getBoolean("is_callog_opened", false))
			LocalBroadcastManager.getInstance(this.service.getApplicationContext()).sendBroadcast(new Intent("reload_list"));
		// clear removes every key in the call prefs, including is_recorded and recording_path, so
		// the next call starts from the defaults.
		SharedPreferences.Editor editor = this.service.callPrefs.edit();
		editor.clear();
		editor.commit();
		// The backup runs after the database was closed above; only then does the service stop
		// itself.
		new ClassBackupRestore(this.service).backupDatabase();
		this.service.stopSelf();		
	}
}
