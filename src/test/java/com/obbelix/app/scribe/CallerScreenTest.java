/*
 * Drives the incoming-call screen end to end under Robolectric. A ringing phone-state broadcast is
 * sent, and the service start it causes is captured. That intent is then fed to a built
 * ServiceCustomScreen, whose newest window view becomes the root every assertion reads. Two
 * SharedPreferences files carry the state: "launcher_prefs" holds the option that enables the
 * screen, and "curr_call_prefs" holds the per-call flags the screen writes (recorded, muted, saved
 * ringer mode) or that decide whether it starts (in call). Each test sets these before ringing,
 * because whether a service start appears depends on them at broadcast time.
 */
package com.obbelix.app.scribe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.app.scribe.host.HostProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallerScreenTest {

    private Application app;
    private AudioManager audio;
    /**
     * The service instance from the latest show call; the tests read its stopped-by-self state
     * after a button press.
     */
    private ServiceCustomScreen screen;
    /**
     * The newest view the service added to the window manager; all view lookups start here.
     */
    private View root;

    @Before
    public void setUp() {
        HostProviders.register();
        // Reports external storage as mounted, so code that checks the storage state sees it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Turns the caller-screen option on for every test; ringingStartsNoScreenInCallOrWhenOff
        // turns it off to check that no start follows.
        app.getSharedPreferences("launcher_prefs", 0).edit().putBoolean("is_custom_screen", true).commit();
    }

    // PHONE_STATE ringing, as the phone broadcasts it to ReceiverInCall; returns the service start.
    private Intent ring(String number) {
        // The broadcast is only queued on the main looper. Idling it delivers the broadcast, so
        // the receiver has run before the started service is read.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started, which is how the negative test sees that the
        // screen was held back.
        return shadowOf(app).getNextStartedService();
    }

    private void show(Intent start) {
        // The create and start-command callbacks run in the system's order (flags 0, start id 1);
        // after them the screen's view is registered with the window manager.
        screen = Robolectric.buildService(ServiceCustomScreen.class, start).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl wm = Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE));
        // The last view is taken because privateNumberAndReject shows the screen twice, and the
        // earlier window may still be registered.
        root = wm.getViews().get(wm.getViews().size() - 1);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean pref(String name) {
        // A key that was never written reads as false, so a flag the screen never set counts as
        // off.
        return app.getSharedPreferences("curr_call_prefs", 0).getBoolean(name, false);
    }

    private void click(int id) {
        root.findViewById(id).performClick();
    }

    // The ringing number's contact, with name, number and photo; answer and record.
    @Test
    public void callerScreenShowsContactAndAnswersRecording() {
        // The contact id returned here addresses the photo subdirectory below.
        long id = KeypadTest.contact(app, "Ann", "555-1234");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7x9 image gives a width that identifies this photo rather than any default picture.
        Bitmap.createBitmap(7, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues photo = new ContentValues();
        photo.put(ContactsContract.Contacts.Photo.PHOTO, png.toByteArray());
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(id)).appendPath(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).build(), photo);

        // The ringing number has no dash, yet it is expected to match the contact stored as
        // "555-1234"; the number field shows it as received.
        Intent start = ring("5551234");
        assertEquals(ServiceCustomScreen.class.getName(), start.getComponent().getClassName());
        show(start);
        assertEquals("Ann", text(R.id.tvName));
        assertEquals("5551234", text(R.id.tvNum));
        Bitmap shown = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap();
        assertEquals(7, shown.getWidth());

        // Answering with recording sets "is_recorded". The screen stays up until 500 ms of looper
        // time has passed and then stops itself.
        click(R.id.btnRec);
        assertTrue(pref("is_recorded"));
        assertFalse(shadowOf(screen).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(screen).isStoppedBySelf());
    }

    // The screen is not started while a call is going on, nor when the option is off.
    @Test
    public void ringingStartsNoScreenInCallOrWhenOff() {
        // With a call already going on, ringing produces no service start.
        app.getSharedPreferences("curr_call_prefs", 0).edit().putBoolean("is_in_call", true).commit();
        assertNull(ring("123"));
        app.getSharedPreferences("curr_call_prefs", 0).edit().putBoolean("is_in_call", false).commit();
        // In-call is cleared first, so only the disabled option can explain the second null.
        app.getSharedPreferences("launcher_prefs", 0).edit().putBoolean("is_custom_screen", false).commit();
        assertNull(ring("123"));
    }

    // An unknown number is shown as the name; mute silences the ringer once and remembers it;
    // answer (no recording) stops the screen half a second later.
    @Test
    public void muteThenAnswer() {
        // A normal ringer is the precondition for an enabled mute button and for the saved mode
        // checked below.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        show(ring("123"));
        // With no matching contact, the name field shows the raw number and the number field stays
        // empty.
        assertEquals("123", text(R.id.tvName));
        assertEquals("", text(R.id.tvNum));

        click(R.id.bMute);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(pref("was_muted"));
        // The previous mode (normal) is kept in "ringer_mode", with -1 as the default so that a
        // missing value fails. The button is then disabled, so mute can work only once per call.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, app.getSharedPreferences("curr_call_prefs", 0).getInt("ringer_mode", -1));
        assertFalse(root.findViewById(R.id.bMute).isEnabled());

        // The flag is preset to true to prove that a plain answer clears it.
        app.getSharedPreferences("curr_call_prefs", 0).edit().putBoolean("is_recorded", true).commit();
        click(R.id.btnAns);
        assertFalse(pref("is_recorded"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(screen).isStoppedBySelf());
    }

    // A hidden number shows the private label (no number, or the '-' form); a silent ringer leaves
    // mute disabled; reject stops the recorder service and the screen at once.
    @Test
    public void privateNumberAndReject() {
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // "-2" is one of the hidden-number forms; a null number, rung next, is the other.
        show(ring("-2"));
        assertEquals(app.getString(R.string.incomming_number_private), text(R.id.tvName));
        assertEquals("", text(R.id.tvNum));
        assertFalse(root.findViewById(R.id.bMute).isEnabled());

        show(ring(null));
        assertEquals(app.getString(R.string.incomming_number_private), text(R.id.tvName));
        click(R.id.btnRej);
        // Reject stops ServiceNotif as well as the screen itself, and neither waits on the looper.
        assertEquals(ServiceNotif.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(screen).isStoppedBySelf());
    }
}
