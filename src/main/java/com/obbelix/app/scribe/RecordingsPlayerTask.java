/*
 * Runnable wrapper whose every run calls ServiceRecordingsPlayer.updateProgress.
 */
package com.obbelix.app.scribe;

class RecordingsPlayerTask implements Runnable {
    final ServiceRecordingsPlayer player;

    RecordingsPlayerTask(ServiceRecordingsPlayer recordingsPlayer) {
        player = recordingsPlayer;
    }

    public void run() {
        player.updateProgress();
    }
}
