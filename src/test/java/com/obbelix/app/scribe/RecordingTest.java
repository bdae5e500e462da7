/*
 * Exercises call recording end to end: phone-state and outgoing-call broadcasts, ServiceNotif with
 * its notifications and MediaRecorder, the free-version timer, and ServiceCallEnded storing the
 * recording and backing up. Shared helpers come from CallLogTest by static import. A test sends a
 * broadcast, pulls the resulting start or stop intent from ShadowApplication, and builds the
 * service itself with that intent, since Robolectric only records service starts. Per-call state
 * lives in curr_call_prefs, which tests preset to pick a branch and read to check results.
 */
package com.obbelix.app.scribe;

import static com.obbelix.app.scribe.CallLogTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    @Before
    public void setUp() {
        // Uses the setup shared with CallLogTest.
        host();
    }

    /**
     * Per-call state; the keys used here are is_in_call, is_recorded, recording_path and
     * is_incoming_type.
     */
    static SharedPreferences callPrefs() {
        return ctx().getSharedPreferences("curr_call_prefs", 0);
    }

    static void broadcast(Intent intent) {
        // Idling after the send lets the receivers run before the test goes on.
        ctx().sendBroadcast(intent);
        idle();
    }

    static void outgoing(String number) {
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
    }

    static void phone(String state) {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    // The next start (or stop) of the service that the app asked for; null when none.
    static Intent started(Class<?> service) {
        return next(true, service);
    }

    /**
     * Pops intents from the start or stop queue until one names the given service class; intents
     * for other services are dropped on the way. Returns null once the queue is empty.
     */
    static Intent next(boolean start, Class<?> service) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent i;
        do {
            i = start ? app.getNextStartedService() : app.getNextStoppedService();
        } while (i != null && !i.getComponent().getClassName().equals(service.getName()));
        return i;
    }

    static Notification shown() {
        NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's notifications are read back under id 0.
        return shadowOf(nm).getNotification(0);
    }

    static String text(Notification n) {
        return shadowOf(n).getContentText().toString();
    }

    // Taps the notification: its PendingIntent reaches the app's receiver.
    static void tap(Notification n) throws Exception {
        // Sending the PendingIntent reproduces a tap, and the idle delivers it to the receiver.
        n.contentIntent.send();
        idle();
    }

    static ServiceController<ServiceNotif> notif(Intent start) {
        // Creates the service and delivers the intent as start id 1; later commands to the same
        // service use id 2.
        return Robolectric.buildService(ServiceNotif.class, start).create().startCommand(0, 1);
    }

    static ServiceController<ServiceNotif> record() {
        // The is_record_call extra makes the service start recording at once, so the recorder
        // exists straight after this call.
        return notif(new Intent(ctx(), ServiceNotif.class).putExtra("is_record_call", true));
    }

    // A call answered shows the start notification; its tap records into the chosen folder, the
    // recording notification's tap stops, and the end of the call stops the recording.
    @Test
    public void callIsRecordedIntoTheChosenFolder() throws Exception {
        File folder = new File(ctx().getFilesDir(), "calls");
        folder.mkdir();
        // The recording_directory preference chooses where the recording file goes.
        ctx().getSharedPreferences("launcher_prefs", 0).edit().putString("recording_directory", folder.getPath()).commit();
        // OFFHOOK with no outgoing call first counts as an answered call, which queues a
        // ServiceNotif start carrying the start notification.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        ServiceController<ServiceNotif> service = notif(started(ServiceNotif.class));
        assertEquals(ctx().getString(R.string.notif_call_text), text(shown()));
        tap(shown());
        // Tapping the start notification queues another start, delivered to the same service as
        // its second command, and that command starts the recorder.
        service.withIntent(started(ServiceNotif.class)).startCommand(0, 2);
        ShadowMediaRecorder shadow = shadowOf(service.get().recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, shadow.getAudioSource());
        // The file goes inside the chosen folder with an SCRibe name prefix, and its path is
        // stored under recording_path for later.
        assertTrue(shadow.getOutputPath().startsWith(folder.getPath() + "/SCRibe"));
        assertEquals(shadow.getOutputPath(), callPrefs().getString("recording_path", null));
        assertEquals(ctx().getString(R.string.notif_recorder_text), text(shown()));
        // Tapping the recording notification asks for ServiceNotif to stop; destroy stands in for
        // that stop, and the recorder ends up released.
        tap(shown());
        assertNotNull(next(false, ServiceNotif.class));
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertTrue(callPrefs().getBoolean("is_recorded", false));
        // A second round repeats the start, but this time the call ends while the recorder is
        // running.
        service = notif(started(ServiceNotif.class));
        assertEquals(ctx().getString(R.string.notif_call_text), text(shown()));
        tap(shown());
        service.withIntent(started(ServiceNotif.class)).startCommand(0, 2);
        shadow = shadowOf(service.get().recorder);
        // IDLE both asks ServiceNotif to stop and writes is_in_call as false.
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertNotNull(next(false, ServiceNotif.class));
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertFalse(callPrefs().getBoolean("is_in_call", true));
    }

    // Outgoing calls start the recorder with the flag the dial chose, but not for a '#' code or
    // while in a call; an answered incoming call starts it once; IDLE ends the call.
    @Test
    public void eachCallPathStartsTheRecorderOnce() {
        // A dialled code containing '#' starts nothing, and neither does an outgoing call while
        // is_in_call is set. started() finding no ServiceNotif start proves both.
        outgoing("*21#");
        callPrefs().edit().putBoolean("is_in_call", true).commit();
        outgoing("5551");
        assertNull(started(ServiceNotif.class));
        // Presetting is_recorded, as the record-call button does, makes the outgoing start carry
        // is_record_call set to true.
        callPrefs().edit().clear().putBoolean("is_recorded", true).commit();
        outgoing("5551");
        assertTrue(started(ServiceNotif.class).getBooleanExtra("is_record_call", false));
        // OFFHOOK after an outgoing start does not start the service again, but it does mark the
        // call active.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNull(started(ServiceNotif.class));
        assertTrue(callPrefs().getBoolean("is_in_call", false));
        // IDLE ends the call by starting ServiceCallEnded.
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertNotNull(started(ServiceCallEnded.class));
        callPrefs().edit().clear().commit();
        // With cleared prefs, OFFHOOK is an answered incoming call and starts ServiceNotif without
        // recording. A repeated OFFHOOK starts nothing.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(started(ServiceNotif.class).getBooleanExtra("is_record_call", true));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNull(started(ServiceNotif.class));
    }

    // The free version stops the recording after one minute (the app's own timer task, run
    // here) with the demo notification; the full version arms no such stop.
    @Test
    public void onlyTheFreeVersionStopsAfterOneMinute() {
        ServiceController<ServiceNotif> service = record();
        ShadowMediaRecorder shadow = shadowOf(service.get().recorder);
        // Running the timer task body directly stands in for the one-minute wait; the idle lets
        // the resulting stop take effect.
        new NotifRefreshTask(service.get()).run();
        idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals(ctx().getString(R.string.notif_demo_text), text(shown()));
        assertEquals(ctx().getString(R.string.notif_demo_text), ShadowToast.getTextOfLatestToast());
        service.destroy();
        // Gives the .activate package an installer and broadcasts its install, so the app treats
        // the full version as present.
        String key = ctx().getPackageName() + ".activate";
        ctx().getPackageManager().setInstallerPackageName(key, "com.android.vending");
        // Robolectric registers manifest receivers without their data scheme: the system's
        // broadcast is addressed to the receiver.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + key)).setClass(ctx(), ReceiverThemes.class));
        service = record();
        // In the full version the service arms no timer and keeps recording.
        assertNull(service.get().timerHandler);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(service.get().recorder).getState());
        service.destroy();
    }

    // After the call, ServiceCallEnded waits 2 s, then stores the recording for the newest call,
    // reloads the open call log, clears the call flags and backs up the database.
    @Test
    public void callEndedStoresTheRecordingAndBacksUp() {
        // call returns the row id, so the second call is the newest one.
        call("5551", 1);
        int newest = call("5552", 2);
        Activity a = launchCallLog();
        // Presets the flags a recorded call leaves behind.
        callPrefs().edit().putBoolean("is_recorded", true).putString("recording_path", "/rec/x.wav").commit();
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        // Only create is called, so the two-second wait counts from service creation.
        ServiceController<ServiceCallEnded> ended = Robolectric.buildService(ServiceCallEnded.class, started(ServiceCallEnded.class)).create();
        // At 1999 ms nothing is stored yet; one more millisecond crosses the two-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(0, count("recordings"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // A product of 1 means the recordings and calls tables each hold exactly one row.
        assertEquals(1, count("recordings") * count("calls"));
        Cursor c = db().query("recordings", new String[]{"callogid", "filepath"}, null, null, null, null, null);
        c.moveToFirst();
        // The recording row points at the newest call and keeps the preset file path.
        assertEquals(newest, c.getInt(0));
        assertEquals("/rec/x.wav", c.getString(1));
        // The open call log was reloaded, so its first row now shows the recording icon.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.ivRec).getVisibility());
        assertTrue(callPrefs().getAll().isEmpty());
        // The backup is written to SCRibe/scribe_backup.db under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SCRibe/scribe_backup.db").exists());
        // The service stops itself once its work is done.
        assertTrue(shadowOf(ended.get()).isStoppedBySelf());
    }
}
