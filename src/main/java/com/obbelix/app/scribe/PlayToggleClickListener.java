/*
 * Starts or stops playback of a row's recording through ServiceRecordingsPlayer when its play
 * toggle is tapped. The call id comes from the adapter cursor at this row's position and is used
 * to look up the file path. Nothing happens unless a recordings row exists. Checked with nothing
 * playing starts the service with the path, call id, duration and position; unchecked while
 * playing stops it.
 */
package com.obbelix.app.scribe;

import android.content.Intent;
import android.database.Cursor;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ToggleButton;

import java.io.File;

class PlayToggleClickListener implements View.OnClickListener {

    final CallLogAdapter adapter;
    private final int position;
    private final String duration;

    PlayToggleClickListener(CallLogAdapter adapter, int position, String duration)
    {
        this.adapter = adapter;
        this.position = position;
        this.duration = duration;
    }

    public void onClick(View view)
    {
        this.adapter.db = this.adapter.dbHelper.getWritableDatabase();
        // The adapter cursor is moved to this row first because its _id column supplies the call
        // id for the query.
        this.adapter.cursor.moveToPosition(this.position);
        Cursor cursor = this.adapter.db.query("recordings", new String[] { "callogid", "filepath" },
                "callogid = '" + this.adapter.cursor.getString(this.adapter.cursor.getColumnIndex("_id")) + "'", null, null, null, null);
        if (cursor.moveToFirst())
        {
            ToggleButton toggleButton = (ToggleButton)view;
            if (toggleButton.isChecked())
            {
                // A checked toggle while is_playing is already set does nothing, so a second
                // recording is not started on top of the first.
                if (!this.adapter.callLogPrefs.getBoolean("is_playing", false))
                {
                    // If the recording file no longer exists, the service is not started. The list
                    // is asked to save its state and reload at this position instead.
                    if (new File(cursor.getString(cursor.getColumnIndex("filepath"))).exists())
                    {
                        Intent intent = new Intent(this.adapter.context, ServiceRecordingsPlayer.class);
                        intent.putExtra("filepath", cursor.getString(cursor.getColumnIndex("filepath")));
                        intent.putExtra("callid", cursor.getInt(cursor.getColumnIndex("callogid")));
                        intent.putExtra("callduration", this.duration);
                        intent.putExtra("position", this.position);
                        this.adapter.context.startService(intent);
                    }
                    else
                    {
                        LocalBroadcastManager.getInstance(this.adapter.context).sendBroadcast(new Intent("save_list_state"));
                        Intent reloadIntent = new Intent("reload_list");
                        reloadIntent.putExtra("position", this.position);
                        LocalBroadcastManager.getInstance(this.adapter.context).sendBroadcast(reloadIntent);
                    }
                }
            }
            else if (this.adapter.callLogPrefs.getBoolean("is_playing", false)) {
                this.adapter.context.stopService(new Intent(this.adapter.context, ServiceRecordingsPlayer.class));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        this.adapter.db.close();
    }
}
