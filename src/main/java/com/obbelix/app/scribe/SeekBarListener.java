/*
 * Turns user drags on the playback seek bar into seek_to local broadcasts carrying the new
 * progress. Touch start and stop are ignored.
 */
package com.obbelix.app.scribe;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final CallLogAdapter adapter;


    SeekBarListener(CallLogAdapter adapter)
    {
        this.adapter = adapter;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Programmatic updates (fromUser false) and drags while nothing plays are both dropped, so
        // only a user drag during playback sends a seek.
        if ((fromUser) && (this.adapter.callLogPrefs.getBoolean("is_playing", false)))
        {
            Intent intent = new Intent("seek_to");
            intent.putExtra("progress", progress);
            LocalBroadcastManager.getInstance(this.adapter.context).sendBroadcast(intent);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}

    public void onStopTrackingTouch(SeekBar seekBar) {}
}
