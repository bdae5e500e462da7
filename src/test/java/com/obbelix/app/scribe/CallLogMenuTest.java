/*
 * Robolectric tests that drive each item of a call-log row's menu by tapping real views: call,
 * call with recording, add contact, delete, play, share, favourite and note. They reuse
 * CallLogTest's static helpers. Each test seeds the host call log and the "recordings" database,
 * launches the call log, taps rows and menu buttons, and then checks views, started intents,
 * preferences, files and table counts. The list shows the newest call first, so row 0 is always
 * the call with the highest minute.
 */
package com.obbelix.app.scribe;

import static com.obbelix.app.scribe.CallLogTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallLogMenuTest {

    /**
     * Runs before each test, so every test starts with the host's providers registered and
     * external storage mounted.
     */
    @Before
    public void setUp() {
        host();
    }

    /**
     * Creates an empty file in the app's files directory and returns it, so a delete can be
     * checked by the file's existence; the player test takes its length from ShadowMediaPlayer,
     * not from the file's content.
     */
    static File file(String name) throws Exception {
        File f = new File(ctx().getFilesDir(), name);
        new FileOutputStream(f).close();
        return f;
    }

    /**
     * Pops the next activity the application started, so each call consumes one intent and returns
     * null when none is left.
     */
    static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // A tap opens the row's menu and closes the one open before; call and call with recording
    // dial the number with their flags in curr_call_prefs.
    @Test
    public void rowMenuOpensOneAtATimeAndCalls() {
        // Row 0 is 5552 (minute 2, recorded) and row 1 is 5551 (minute 1).
        call("5551", 1);
        recording(call("5552", 2), "/r", 0);
        Activity a = launchCallLog();
        tap(a, 1, 0);
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.rlBack).getVisibility());
        tap(a, 0, 0);
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.rlBack).getVisibility());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.rlBack).getVisibility());
        SharedPreferences call = a.getSharedPreferences("curr_call_prefs", 0);
        // Call with recording on row 0 dials 5552.
        tap(a, 0, R.id.btnRec);
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5552", dial.getDataString());
        assertTrue(call.getBoolean("is_recorded", false));
        // The getBoolean default is the opposite of the expected value, so the assertion passes
        // only if the flag was written.
        assertFalse(call.getBoolean("is_incoming_type", true));
        tap(a, 1, 0);
        // Plain call dials 5551 and rewrites is_recorded to false; the default of true again
        // proves the write.
        tap(a, 1, R.id.btnCall);
        assertEquals("tel:5551", nextActivity().getDataString());
        assertFalse(call.getBoolean("is_recorded", true));
    }

    // Add contact opens the contact editor with the number (a toast when no app can); a number
    // that a contact has leaves the button disabled.
    @Test
    public void addContactOnlyForUnknownNumbers() {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann");
        String id = ctx().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v).getLastPathSegment();
        v.clear();
        v.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "5551");
        // Ann's phone row makes 5551 a known number, so it shows in row 1 and 5552 in row 0.
        ctx().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
        call("5551", 1);
        call("5552", 2);
        Activity a = launchCallLog();
        tap(a, 1, 0);
        assertFalse(row(a, 1).findViewById(R.id.btnContact).isEnabled());
        tap(a, 0, 0);
        // No activity resolves ACTION_INSERT yet, so the tap shows the no_activity_found toast and
        // starts nothing.
        tap(a, 0, R.id.btnContact);
        assertEquals(a.getString(R.string.no_activity_found), ShadowToast.getTextOfLatestToast());
        Intent insert = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        ResolveInfo editor = new ResolveInfo();
        editor.activityInfo = new ActivityInfo();
        editor.activityInfo.packageName = "contacts";
        editor.activityInfo.name = "Editor";
        // Registers an editor for the insert intent, so the second tap starts it and nextActivity
        // returns it.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(insert, editor);
        tap(a, 0, R.id.btnContact);
        insert = nextActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("5552", insert.getStringExtra("phone"));
    }

    /**
     * Opens the row's menu, taps delete, and returns the dialog that tap showed.
     */
    static AlertDialog delete(Activity a, int row) {
        tap(a, row, 0);
        tap(a, row, R.id.btnDelete);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks OK, then idles the main looper so the delete and the list reload finish before the
     * asserts.
     */
    static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // A recorded call's delete takes the call and the file as ticked, with its rows either way;
    // an unrecorded call is deleted on OK.
    @Test
    public void deleteTakesTheTickedParts() throws Exception {
        call("5551", 1);
        File dropped = file("b.wav");
        File kept = file("c.wav");
        recording(call("5552", 2), dropped.getPath(), 0);
        recording(call("5553", 3), kept.getPath(), 0);
        Activity a = launchCallLog();
        // Rows are 5553 (kept file), 5552 (dropped file) and 5551 (not recorded); row 0 is 5553.
        AlertDialog d = delete(a, 0);
        ListView options = d.getListView();
        assertEquals(2, options.getCount());
        assertTrue(options.isItemChecked(0) && options.isItemChecked(1));
        // Unticks item 1, the file, so only the call goes: kept.wav stays, but 5553's rows in
        // "recordings" and "calls" are removed, leaving 1 in each (5552's).
        options.performItemClick(options.getChildAt(1), 1, 1);
        ok(d);
        assertEquals(2, rows(a));
        assertTrue(kept.exists());
        assertEquals(1, count("recordings"));
        assertEquals(1, count("calls"));
        d = delete(a, 0);
        // Row 0 is now 5552; unticking item 0 keeps the call entry while the file and its two
        // table rows go, so 2 rows remain.
        d.getListView().performItemClick(d.getListView().getChildAt(0), 0, 0);
        ok(d);
        assertFalse(dropped.exists());
        assertEquals(0, count("recordings") + count("calls"));
        assertEquals(2, rows(a));
        d = delete(a, 1);
        // Row 1 is 5551, which now has no recording, so the dialog has a message and no list.
        assertNull(d.getListView());
        ok(d);
        assertEquals(1, rows(a));
        assertEquals("5552", text(a, 0, R.id.tvNum));
    }

    // Play starts the player service, whose progress shows on the row each second; the user's
    // move of the seek bar moves the player; the toggle stops it. Started without a file, it stops.
    @Test
    public void playShowsProgressAndSeeks() throws Exception {
        File rec = file("a.wav");
        // Registers 10000 ms of media with no preparation delay for the file's path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        recording(call("5551", 1), rec.getPath(), 0);
        Activity a = launchCallLog();
        tap(a, 0, 0);
        tap(a, 0, R.id.tbPlay);
        // Playing only sends a start intent, so the test builds the service from that intent and
        // starts it with flags 0 and start id 1.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceRecordingsPlayer.class.getName(), play.getComponent().getClassName());
        ServiceController<ServiceRecordingsPlayer> player = Robolectric.buildService(ServiceRecordingsPlayer.class, play).create().startCommand(0, 1);
        // Three seconds on the main looper give progress 3000 of 10000, and the playing row shows
        // that seek time in place of the duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SeekBar bar = row(a, 0).findViewById(R.id.sbPlayer);
        assertEquals(10000, bar.getMax());
        assertEquals(3000, bar.getProgress());
        assertEquals("00:00:03", text(a, 0, R.id.tvDuration));
        // A seek bar's key step defaults to max/20, here 10000/20 = 500, so DPAD_RIGHT moves
        // progress from 3000 to 3500 as a user change, which seeks the player.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        int at = player.get().mediaPlayer.getCurrentPosition();
        assertTrue(at >= 3500 && at < 4000);
        tap(a, 0, R.id.tbPlay);
        assertEquals(ServiceRecordingsPlayer.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        player.destroy();
        idle();
        // Once the service is destroyed, the row goes back to the call's 65 seconds, formatted as
        // 00:01:05.
        assertEquals("00:01:05", text(a, 0, R.id.tvDuration));

        // The intent has only a callid and no file, so the service stops itself.
        ServiceController<ServiceRecordingsPlayer> noFile = Robolectric.buildService(ServiceRecordingsPlayer.class,
                new Intent().putExtra("callid", 1)).create().startCommand(0, 2);
        assertTrue(shadowOf(noFile.get()).isStoppedBySelf());
        noFile.destroy();
    }

    // Share offers the recording file through the chooser; the favourite and the note are
    // stored and shown after a reload.
    @Test
    public void shareFavouriteAndNote() throws Exception {
        // The path need not exist; share only passes it on as a file: uri.
        recording(call("5551", 1), "/rec/a.wav", 0);
        Activity a = launchCallLog();
        tap(a, 0, 0);
        tap(a, 0, R.id.btnShare);
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/3gp", send.getType());
        assertEquals("file:///rec/a.wav", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        tap(a, 0, R.id.tbFav);
        tap(a, 0, R.id.btnNote);
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) note.findViewById(R.id.etNote)).setText("call back");
        ok(note);
        // Same reload the app broadcasts; the rebuilt rows show the stored state with the menu
        // closed.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("reload_list"));
        idle();
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.rlBack).getVisibility());
        assertTrue(((ToggleButton) row(a, 0).findViewById(R.id.tbFav)).isChecked());
        assertEquals(R.drawable.callog_list_menu_im_fav_on,
                shadowOf(((ImageView) row(a, 0).findViewById(R.id.ivStarList)).getDrawable()).getCreatedFromResId());
        assertEquals("call back", text(a, 0, R.id.tvNote));
        // Filter 2, favourites, still shows the row, so the favourite was stored.
        filter(a, 2);
        assertEquals(1, rows(a));
    }
}
