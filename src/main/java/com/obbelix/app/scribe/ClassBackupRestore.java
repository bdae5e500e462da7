/*
 * Copies the SQLite file "myDB" between internal database storage and a backup file in a folder
 * named after the app on external storage, and replays backed-up call rows into the system call
 * log. The constructor resolves every path and the database helper once, and all methods share
 * them. restoreDatabase should run before restoreCallLogs, which reads the restored calls table;
 * backupDatabase copies out only when that table has rows.
 */
package com.obbelix.app.scribe;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.CallLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ClassBackupRestore {
	private String packageName;
	private String dbName;
	private String backupFileName;
	private File backupFile;
	private File backupDir;
	private Context context;
	private RecordingsDatabaseHelper dbHelper;
	private File internalDbFile;

	public ClassBackupRestore(Context context) {
		this.context = context;
		init();
	}

	/**
	 * Copies the internal database out only when the calls table has at least one row, creating
	 * the destination first; any failure is printed and swallowed, so callers get no signal.
	 */
	private void copyIfEmpty(File desinationFile) {
		if (!isCallLogEmpty()) {
			try {
				desinationFile.createNewFile();
				copyFile(internalDbFile, desinationFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Transfers the source's full length through file channels; both channels are closed in
	 * finally even when the transfer throws, and the IOException then reaches the caller.
	 */
	private void copyFile(File sourceFile, File destFile) throws IOException {
		FileChannel sourceChannel = null;
		FileChannel destChannel = null;

		try {
			sourceChannel = new FileInputStream(sourceFile).getChannel();
			destChannel = new FileOutputStream(destFile).getChannel();
			sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
		} finally {
			if (sourceChannel != null) {
				sourceChannel.close();
			}
			if (destChannel != null) {
				destChannel.close();
			}
		}
	}

	private void init() {
		backupFileName = context.getResources().getString(R.string.backup_db_file_name);
		backupDir = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.app_name));
		backupFile = new File(backupDir, backupFileName);
		packageName = context.getPackageName();
		dbName = "myDB";
		internalDbFile = context.getDatabasePath(dbName);
		// The helper opens the same "myDB" file that internalDbFile points at, so file copies and
		// queries act on one database.
		dbHelper = new RecordingsDatabaseHelper(context, "myDB", null, 1);
	}

	private boolean isCallLogEmpty() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("calls", null, null, null, null, null, null);
		// A null cursor counts as empty; otherwise the table is empty when there is no first row.
		boolean isLogEmpty = cursor != null ? !cursor.moveToFirst() : true;

		if (cursor != null) {
			cursor.close();
		}
		db.close();

		return isLogEmpty;
	}

	private boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * A missing directory is created and a copy tried only if creation succeeded; the
	 * "setup_backup_desc" broadcast goes out in every case, even when storage is unmounted or
	 * nothing was copied.
	 */
	public void backupDatabase() {
		if (isExternalStorageMounted()) {
			File destFile = new File(backupDir, backupFileName);
			if (!backupDir.exists()) {
				if (backupDir.mkdirs()) {
					copyIfEmpty(destFile);
				}
			} else {
				copyIfEmpty(destFile);
			}
		}
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent("setup_backup_desc"));
	}

	public void restoreCallLogs() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("calls", null, null, null, null, null, null);
		ContentValues cv = new ContentValues();

		// One ContentValues is reused; each row puts the same six keys, so every insert carries
		// only the current row. The stored "callid" becomes the call log _id and "cashedname"
		// fills "name".
		if (cursor.moveToFirst()) {
			do {
				cv.put("_id", cursor.getInt(cursor.getColumnIndex("callid")));
				cv.put("number", cursor.getString(cursor.getColumnIndex("number")));
				cv.put("date", cursor.getString(cursor.getColumnIndex("date")));
				cv.put("duration", cursor.getString(cursor.getColumnIndex("duration")));
				cv.put("type", cursor.getString(cursor.getColumnIndex("type")));
				cv.put("name", cursor.getString(cursor.getColumnIndex("cashedname")));
				context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}

	/**
	 * Returns true only after the copy finished; a missing backup or unmounted storage gives
	 * false, and an IOException is ignored with false returned.
	 */
	public boolean restoreDatabase() {
		boolean successfulRestore = false;

		if (isExternalStorageMounted() && backupFile.exists()) {
			try {
				File internalDbDir = internalDbFile.getParentFile();

				if (!internalDbDir.exists()) {
					internalDbDir.mkdir();
				}
				internalDbFile.createNewFile();
				copyFile(backupFile, internalDbFile);
				successfulRestore = true;
			} catch (IOException e) {}
		}
		return successfulRestore;
	}
}
