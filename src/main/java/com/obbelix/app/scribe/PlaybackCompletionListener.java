/*
 * When a MediaPlayer reaches the end of its media, calls stopPlayback on the owning
 * ServiceRecordingsPlayer.
 */
package com.obbelix.app.scribe;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final ServiceRecordingsPlayer player;
	
	PlaybackCompletionListener(ServiceRecordingsPlayer player) {
		this.player = player;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		this.player.stopPlayback();
	}
}
