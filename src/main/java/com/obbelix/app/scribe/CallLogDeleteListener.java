/*
 * Handles the confirm button of a call's delete dialog. Two checkbox flags on the dialog's owner
 * decide whether to remove the system call-log entry, the recording file and the recordings and
 * calls table rows. It then broadcasts a save-state request and a reload request for the list at
 * the same position.
 */
package com.obbelix.app.scribe;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

class CallLogDeleteListener implements DialogInterface.OnClickListener {

    final DeleteDialogListener dialogListener;
    private final int callId;
    private final int position;

    CallLogDeleteListener(DeleteDialogListener dialogListener, int callId, int position) {
        this.dialogListener = dialogListener;
        this.callId = callId;
        this.position = position;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.dialogListener.owner.db = this.dialogListener.owner.dbHelper.getWritableDatabase();
        // The lookup picks between two paths. A matching recordings row means the call was
        // recorded, so the checkboxes apply. No row means only the system call-log entry exists,
        // and it is deleted unconditionally.
        Cursor cursor = this.dialogListener.owner.db.query("recordings", new String[]{"callogid", "filepath"}, "callogid = '" + this.callId + "'", null, null, null, null);
        if (cursor.moveToFirst()) {
            if (this.dialogListener.owner.deleteCallChecked) {
                this.dialogListener.owner.context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_ID = " + this.callId, null);
            }
            if (this.dialogListener.owner.isDeleteFileChecked) {
                new File(cursor.getString(cursor.getColumnIndex("filepath"))).delete();
            }
            // The table rows are dropped when either box is ticked. For example, ticking only the
            // file box still removes the recordings row and any calls row with the same id. With
            // neither box ticked, a recorded call is left untouched and the list is only reloaded.
            if ((this.dialogListener.owner.isDeleteFileChecked) || (this.dialogListener.owner.deleteCallChecked)) {
                this.dialogListener.owner.db.delete("recordings", "callogid = " + cursor.getInt(cursor.getColumnIndex("callogid")), null);
                Cursor callsCursor = this.dialogListener.owner.db.query("calls", new String[]{"callid"}, "callid = '" + this.callId + "'", null, null, null, null);
                if (callsCursor.moveToFirst()) {
                    this.dialogListener.owner.db.delete("calls", "callid = " + cursor.getInt(cursor.getColumnIndex("callogid")), null);
                }
                if (callsCursor != null) {
                    callsCursor.close();
                }
            }
        } else {
            this.dialogListener.owner.context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_ID = " + this.callId, null);
        }
        if (cursor != null) {
            cursor.close();
        }
        this.dialogListener.owner.db.close();
        // save_list_state is sent before reload_list, so the list state is captured before the
        // reload request at this position goes out.
        LocalBroadcastManager.getInstance(this.dialogListener.owner.context).sendBroadcast(new Intent("save_list_state"));
        Intent intent = new Intent("reload_list");
        intent.putExtra("position", this.position);
        LocalBroadcastManager.getInstance(this.dialogListener.owner.context).sendBroadcast(intent);
    }
}
