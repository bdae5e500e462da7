/*
 * Broadcast receiver owned by ServiceRecordingsPlayer that handles "seek_to" intents by moving its
 * MediaPlayer to the "progress" extra, in milliseconds; requests arriving while playback is not
 * running are ignored.
 */
package com.obbelix.app.scribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//receives seek requests for the recordings player
class SeekReceiver extends BroadcastReceiver {
    //handler to ServiceRecordingsPlayer
    final ServiceRecordingsPlayer player;

    SeekReceiver(ServiceRecordingsPlayer recordingsPlayer) {
        player = recordingsPlayer;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("seek_to")) {
            if (player.mediaPlayer.isPlaying()) {
                player.mediaPlayer.seekTo(intent.getExtras().getInt("progress"));
            }
        }
    }
}
