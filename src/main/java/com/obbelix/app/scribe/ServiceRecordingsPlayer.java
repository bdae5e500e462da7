/*
 * Plays one recording file in the background and publishes its progress for a UI to read.
 * onStartCommand checks the "filepath" extra, stores the call id and list position in
 * "callog_prefs", and calls startPlayback. startPlayback posts an ongoing notification that
 * reopens ActivityLauncher on the call-log screen, then starts a MediaPlayer. updateProgress
 * writes the duration, position and elapsed time to the same preferences and posts progressUpdater
 * one second later; each write also sends "update_list". SeekReceiver listens for "seek_to".
 * stopPlayback removes the notification, the player and any pending progress post, then stops the
 * service.
 */
package com.obbelix.app.scribe;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class ServiceRecordingsPlayer extends Service {

    private String filePath;
    private int callId;
    String callDuration;
    private int playPosition;

    SharedPreferences playerPrefs;
    Handler progressHandler;
    MediaPlayer mediaPlayer;
    NotificationManager notificationManager;

    private MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener(this);

    private Runnable progressUpdater = new RecordingsPlayerTask(this);
    private BroadcastReceiver seekReceiver = new SeekReceiver(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String formatTime(int millis) {
        // For 3,725,000 ms: 3725 s gives 5 seconds, 62 minutes mod 60 gives 2, and 1 hour, so the
        // result is "01:02:05". Hours wrap at 24.
        int seconds = (millis / 1000) % 60;
        int minutes = (millis / (1000 * 60)) % 60;
        int hours = (millis / (1000 * 60 * 60)) % 24;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    public void onDestroy() {
        // The stopped state is saved with the call duration as the shown time before the player is
        // torn down.
        saveState(false, 0, 0, callDuration);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(seekReceiver);

        stopPlayback();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The preferences are opened here rather than in onCreate, so saveState works only after
        // onStartCommand has run at least once.
        playerPrefs = getSharedPreferences("callog_prefs", Context.MODE_PRIVATE);
        //start receiver after shared prefs...
        LocalBroadcastManager.getInstance(this).registerReceiver(seekReceiver, new IntentFilter("seek_to"));

        if (intent != null) {
            if (intent.getExtras() != null) {
                filePath = intent.getExtras().getString("filepath");
                // stopSelf does not end this call, so each stop is followed by a return.
                if (filePath == null) {
                    stopSelf();
                    return START_NOT_STICKY;
                }
                File f = new File(filePath);
                if(!f.exists()) {
                    stopSelf();
                    return START_NOT_STICKY;
                }

                // getInt returns 0 when "callid" or "position" is missing.
                callId = intent.getExtras().getInt("callid");

                callDuration = intent.getExtras().getString("callduration");

                playPosition = intent.getExtras().getInt("position");
            } else {
                stopSelf();
                return START_NOT_STICKY;
            }
        } else {
            stopSelf();
            return START_NOT_STICKY;
        }
        //save state of service to prefs...
        SharedPreferences.Editor editor = playerPrefs.edit();
        // Written before playback starts, so a reader of the preferences can tell which call-log
        // row is playing.
        editor.putInt("playing_call_id", callId);
        editor.putInt("playing_position", playPosition);
        editor.commit();
        // A failure is only printed; the notification may already be posted while no progress loop
        // has been started.
        try {
            startPlayback(filePath);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    final void stopPlayback() {
        // Both are null when the service stopped before startPlayback.
        if (notificationManager != null)
            notificationManager.cancelAll();
        if (mediaPlayer != null) {
            // The listener is removed before stop and release, so no completion callback reaches
            // the service for this player once teardown has begun.
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Removing any pending post ends the once-per-second progress updates.
        if (progressHandler != null)
            progressHandler.removeCallbacks(progressUpdater);
        // Because stopSelf runs here, any caller of stopPlayback ends the service; when
        // stopPlayback runs from onDestroy, this call only repeats that.
        stopSelf();
    }

    private void startPlayback(String path) throws IOException {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, ActivityLauncher.class);
        intent.setAction("open_frag_callog");
        // CLEAR_TOP together with SINGLE_TOP lets an existing ActivityLauncher receive the intent
        // instead of a new instance being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this)
                .setContentText(getString(R.string.notif_player_text)).setContentTitle(getString(R.string.notif_player_title))
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .setSmallIcon(R.drawable.notif_anim_play)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.main_im_appicon))
                .setTicker(getString(R.string.notif_player_ticker))
                .setPriority(NotificationCompat.PRIORITY_MAX);

        notificationManager.notify(0, notifBuilder.build());
        // The Handler is bound to the looper of the thread running startPlayback, and
        // progressUpdater is posted there.
        progressHandler = new Handler();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(path);
        // prepare is synchronous and throws IOException when the file cannot be read, which
        // onStartCommand catches.
        mediaPlayer.prepare();
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(completionListener);
        // The first save uses "00:00:00" as the elapsed time, before updateProgress takes over
        // with formatted positions.
        saveState(true, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition(), "00:00:00");
        updateProgress();
    }

    /**
     * The values are committed synchronously before "update_list" is sent, so anything reacting to
     * that broadcast reads the new values.
     */
    private void saveState(boolean isPlaying, int max, int progress, String currTime) {
        SharedPreferences.Editor editor = playerPrefs.edit();
        editor.putInt("seekbar_max", max);
        editor.putBoolean("is_playing", isPlaying);
        editor.putInt("seekbar_progress", progress);
        editor.putString("seek_time", currTime);
        editor.commit();
        //broadcast that the playback state in shared prefs changed
        Intent resetIntent = new Intent("update_list");
        LocalBroadcastManager.getInstance(this).sendBroadcast(resetIntent);
    }

    final void updateProgress() {
        if (mediaPlayer != null) {
            saveState(true, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition(),
                    formatTime(mediaPlayer.getCurrentPosition()));
        } else {
            // Once the player is gone, the stopped state is written and notifications are cleared,
            // but the next post below is still scheduled.
            saveState(false, 0, 0, callDuration);
            notificationManager.cancelAll();
        }
        progressHandler.postDelayed(progressUpdater, 1000);
    }
}
