/*
 * Runs call recording behind an ongoing notification. A start without a true "is_record_call"
 * extra posts the start notification, which broadcasts to ReceiverRecStart when tapped. A start
 * with that extra set to true records the voice call with MediaRecorder into a timestamped file
 * and shows the recording notification, which broadcasts to ReceiverRecStop when tapped. State is
 * shared through "curr_call_prefs" (is_recording, is_recorded, recording_path, is_in_call) and
 * "launcher_prefs" (recording_directory, curr_notif). InCallPollTask runs every 10 seconds, and
 * when curr_notif is 29, NotifRefreshTask runs once a minute into the recording. Every
 * notification uses id 0, so each notify call replaces the one before.
 */
package com.obbelix.app.scribe;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceNotif extends Service {

    private NotificationCompat.Builder startNotif;
    private NotificationCompat.Builder demoNotif;
    private NotificationCompat.Builder recordingNotif;
    private NotificationManager notificationManager;
    public MediaRecorder recorder;
    Handler handler;
    Handler timerHandler;
    private Timer pollTimer;
    /**
     * Stays null unless startRecording scheduled the one-minute task, which happens only when
     * curr_notif is 29.
     */
    private Timer stopTimer;
    private TimerTask pollTask;
    private TimerTask stopTask;
    SharedPreferences callPrefs;
    SharedPreferences launcherPrefs;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Mode 0 is MODE_PRIVATE.
        callPrefs = getSharedPreferences("curr_call_prefs", 0);
        launcherPrefs = getSharedPreferences("launcher_prefs", 0);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The three builders are made once here and rebuilt into notifications each time they are
        // posted.
        buildRecordingNotification();
        buildStartNotification();
        buildDemoNotification();
        handler = new Handler();
        pollTimer = new Timer();
        pollTask = new InCallPollTask(this); //custom timer task
        // The first run comes 10 seconds after creation and then every 10 seconds after that, on
        // the Timer's own background thread.
        pollTimer.schedule(pollTask, 10000, 10000); //set timer to 10 seconds
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        notificationManager.cancelAll(); //destroy all notification
        // Passing false ends the recording with the normal "ended" toast rather than the demo
        // notification.
        if (callPrefs.getBoolean("is_recording", false))
            stopRecording(false); //if recording were started, stop it
        //cancel all timers and timer tasks.
        if (pollTimer != null)
            pollTimer.cancel();
        if (pollTask != null)
            pollTask.cancel();
        if (stopTimer != null)
            stopTimer.cancel();
        if (stopTask != null)
            stopTask.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every case other than a true "is_record_call" extra shows the start notification. That
        // includes a null intent, which the system delivers when it restarts the service after the
        // default return value below.
        if (intent != null) {
            if (intent.getExtras() != null) {
                if (intent.getExtras().getBoolean("is_record_call")) {
                    startRecording();
                } else {
                    //show start recording notification
                    notificationManager.notify(0, startNotif.build());
                }
            } else {
                //show start recording notification
                notificationManager.notify(0, startNotif.build());
            }
        } else {
            //show start recording notification
            notificationManager.notify(0, startNotif.build());
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Day, month, four-digit year, 24-hour hour, minutes and seconds give 14 digits; Locale.US
        // keeps those digits ASCII whatever the device language is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US);
        String timestamp = dateFormat.format(new Date());
        String filename = "/SCRibe" + timestamp + ".wav";
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/" + getResources().getString(R.string.app_name));

        // The default folder, named after the app under external storage, is created even when
        // "recording_directory" points somewhere else.
        if (!directory.exists())
            directory.mkdir();

        // filename starts with a slash, so it can be joined directly to a directory string that
        // has no trailing slash.
        String path = launcherPrefs.getString("recording_directory", directory.toString());
        recorder.setOutputFile(path + filename);
        SharedPreferences.Editor editor = callPrefs.edit();
        // The path is stored before prepare; if preparing fails, the path stays in the preferences
        // while is_recorded is set to false.
        editor.putString("recording_path", path + filename);
        editor.commit();
        try {
            recorder.prepare();
            try {
                // This pause blocks the thread that called onStartCommand for one second between
                // prepare and start.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            recorder.start();
            Toast.makeText(getApplicationContext(), getString(R.string.notif_toast_rec_started), Toast.LENGTH_LONG).show();
            // 29 is also the default when the key is missing, so without that setting the
            // one-minute task is scheduled.
            if (launcherPrefs.getInt("curr_notif", 29) == 29) {
                timerHandler = new Handler();
                stopTimer = new Timer();
                stopTask = new NotifRefreshTask(this); //custom timer task
                stopTimer.schedule(stopTask, 60000); //run once after 1 minute
            }
            SharedPreferences.Editor edit = callPrefs.edit();
            edit.putBoolean("is_recording", true);
            edit.commit();
            notificationManager.notify(0, recordingNotif.build());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.notif_toast_rec_illigal), Toast.LENGTH_LONG).show();
            SharedPreferences.Editor edit = callPrefs.edit();
            edit.putBoolean("is_recording", false);
            edit.putBoolean("is_recorded", false);
            edit.commit();
            recorder.reset();
            recorder.release();
            recorder = null;
            notificationManager.notify(0, startNotif.build());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.notif_toast_rec_error), Toast.LENGTH_LONG).show();
            SharedPreferences.Editor edit = callPrefs.edit();
            edit.putBoolean("is_recording", false);
            edit.putBoolean("is_recorded", false);
            edit.commit();
            recorder.reset();
            recorder.release();
            recorder = null;
            notificationManager.notify(0, startNotif.build());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.notif_toast_rec_error), Toast.LENGTH_LONG).show();
            SharedPreferences.Editor edit = callPrefs.edit();
            edit.putBoolean("is_recording", false);
            edit.putBoolean("is_recorded", false);
            edit.commit();
            recorder.reset();
            recorder.release();
            recorder = null;
            notificationManager.notify(0, startNotif.build());
        }
    }

    /**
     * is_recording is always written as false, even when no recorder exists; is_recorded becomes
     * true only when a recorder was actually stopped. A RuntimeException from stop is ignored, so
     * the recorder is still reset and released.
     */
    final void stopRecording(boolean showDemo) {
        SharedPreferences.Editor editor = callPrefs.edit();
        editor.putBoolean("is_recording", false);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException x) {
                //ignored
            }
            //stop recorder and notify user about it...
            if (showDemo) {
                Toast.makeText(getApplicationContext(), getString(R.string.notif_demo_text),
                        Toast.LENGTH_LONG).show();
                notificationManager.cancelAll();
                notificationManager.notify(0, demoNotif.build());
                //stop the one-minute timer
                stopTimer.cancel();
                stopTask.cancel();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.notif_toast_rec_ended),
                        Toast.LENGTH_LONG).show();
            }
            //everything is ready, lets set recording flag.
            editor.putBoolean("is_recorded", true);
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        editor.commit();
    }

    final void stopIfNotInCall() {
        // A missing "is_in_call" key counts as not in a call, so the service stops.
        if (callPrefs.getBoolean("is_in_call", false) == false) {
            stopSelf();
        }
    }

    private void buildStartNotification() {
        Intent intent = new Intent(this, ReceiverRecStart.class);
        startNotif = new NotificationCompat.Builder(this);
        startNotif.setTicker("");
        startNotif.setSmallIcon(R.drawable.notif_im_regular_call);
        startNotif.setContentTitle(getString(R.string.notif_call_title));
        startNotif.setContentText(getString(R.string.notif_call_text));

        // The start and recording intents name different receivers, so their PendingIntents stay
        // separate even though both use request code 0.
        startNotif.setContentIntent(PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.main_im_appicon);
        startNotif.setLargeIcon(bm);
        // Being ongoing, the notification cannot be swiped away; it goes only through cancelAll or
        // by being replaced under id 0.
        startNotif.setOngoing(true);
        startNotif.setPriority(NotificationCompat.PRIORITY_MAX);
    }

    /**
     * The demo notification has no content intent, so tapping it does nothing.
     */
    private void buildDemoNotification() {
        demoNotif = new NotificationCompat.Builder(this);
        demoNotif.setTicker("");
        demoNotif.setSmallIcon(R.drawable.notif_im_regular_call);
        demoNotif.setContentTitle(getString(R.string.notif_call_title));
        demoNotif.setContentText(getString(R.string.notif_demo_text));
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.main_im_appicon);
        demoNotif.setLargeIcon(bm);
        demoNotif.setOngoing(true);
        demoNotif.setPriority(NotificationCompat.PRIORITY_MAX);
    }

    private void buildRecordingNotification() {
        Intent intent = new Intent(this, ReceiverRecStop.class);
        recordingNotif = new NotificationCompat.Builder(this);

        recordingNotif.setSmallIcon(R.drawable.notif_anim_recording);
        recordingNotif.setTicker("");
        recordingNotif.setContentTitle(getString(R.string.notif_recorder_title));
        recordingNotif.setContentText(getString(R.string.notif_recorder_text));

        recordingNotif.setContentIntent(PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.main_im_appicon);
        recordingNotif.setLargeIcon(bm);
        recordingNotif.setOngoing(true);
        recordingNotif.setPriority(NotificationCompat.PRIORITY_MAX);
    }

}
