/*
 * Drives the dialer keypad of ActivityLauncher under Robolectric by clicking its buttons by view
 * id, then checks the number field, the dial intents started, the flags written to curr_call_prefs
 * and the contact search grid. Setup installs cursor-tracking providers, marks storage mounted,
 * makes AsyncTasks run inline and seeds three contacts before building the activity, so each test
 * starts from the same data. The helpers turn a key string into clicks, pop the next started
 * activity as an ACTION_CALL, and read the recording flag.
 */
package com.obbelix.app.scribe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    private ActivityLauncher launcher;

    @Before
    public void setUp() {
        // Swaps in providers that keep every cursor they return, so a search test can count
        // cursors left open. It also empties the list kept from the previous test.
        OpenedCursors.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask bodies run on the calling thread, so work started by a key press is done by
        // the time the click returns. That is why the grid adapter can be checked straight after a
        // press.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        // Two numbers share the 555 prefix and one does not, so "55" matches two contacts and
        // "5551" matches one once dashes are ignored.
        contact(app, "Ann", "555-1234");
        contact(app, "Bob", "555-9876");
        contact(app, "Cy", "444-1234");
        // setup() moves the activity through create, start and resume, so its views exist before
        // any test clicks them.
        launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
    }

    private View view(int id) {
        return launcher.findViewById(id);
    }

    private String field() {
        return ((TextView) view(R.id.etNum)).getText().toString();
    }

    /**
     * Each '#' or '*' maps to its own button and each digit indexes ids by its offset from '0', so
     * "123*4" makes five clicks; only digits, '#' and '*' are expected here.
     */
    private void press(String keys) {
        int[] ids = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
                R.id.btn7, R.id.btn8, R.id.btn9};
        for (char c : keys.toCharArray()) {
            view(c == '#' ? R.id.btnHash : c == '*' ? R.id.btnStar : ids[c - '0']).performClick();
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk through the
     * started activities in order.
     */
    private Intent nextCall() {
        Intent call = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call;
    }

    /**
     * Reads the flag the record-call button writes; the default of false means a missing key
     * counts as not recorded.
     */
    private boolean recorded() {
        return launcher.getSharedPreferences("curr_call_prefs", 0).getBoolean("is_recorded", false);
    }

    /**
     * Inserts the contact, takes its id from the last path segment of the returned URI, then
     * inserts one phone row per number linked to that id. With no numbers, only the contact row is
     * created.
     */
    static long contact(Context context, String name, String... numbers) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        Uri contact = context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
        long id = Long.parseLong(contact.getLastPathSegment());
        for (String number : numbers) {
            values = new ContentValues();
            values.put(Phone.CONTACT_ID, id);
            values.put(Phone.NUMBER, number);
            context.getContentResolver().insert(Phone.CONTENT_URI, values);
        }
        return id;
    }

    // Keys, delete, long-press clear, the empty-number toast and the recorded call.
    @Test
    public void keypadDialsWithRecording() {
        // Delete removes only the last digit, while a long press on it clears the whole field.
        press("5551");
        assertEquals("5551", field());
        view(R.id.btnDel).performClick();
        assertEquals("555", field());
        view(R.id.btnDel).performLongClick();
        assertEquals("", field());

        // With an empty field the record button shows a toast and starts no activity.
        view(R.id.btnCallRec).performClick();
        assertEquals(launcher.getString(R.string.keypad_enter_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        press("123*4");
        view(R.id.btnCallRec).performClick();
        // '*' stays unencoded in the tel: URI.
        assertEquals("tel:123*4", nextCall().getDataString());
        assertTrue(recorded());
        // The default here is true, so reading false proves the dial wrote the outgoing type.
        assertFalse(launcher.getSharedPreferences("curr_call_prefs", 0).getBoolean("is_incoming_type", true));
        assertEquals("", field());
    }

    // '#' is URI-encoded in the dial string only, delete drops it whole; '+' (long press 0) is raw;
    // the plain call is not recorded; voicemail (long press 1) dials the voicemail number.
    @Test
    public void dialStringKeepsHashEncodedAndPlusRaw() {
        // A long press on 0 enters '+'.
        view(R.id.btn0).performLongClick();
        press("12#");
        assertEquals("+12#", field());
        // Delete removes the whole '#', leaving "+12", and "#9" then makes "+12#9".
        view(R.id.btnDel).performClick();
        press("#9");
        view(R.id.btnCallReg).performClick();
        Intent call = nextCall();
        // The data string carries '#' as %23, while the scheme-specific part decodes back to the
        // typed "+12#9"; '+' is literal in both.
        assertEquals("tel:+12%239", call.getDataString());
        assertEquals("+12#9", call.getData().getSchemeSpecificPart());
        assertFalse(recorded());

        TelephonyManager tm = (TelephonyManager) launcher.getSystemService(Context.TELEPHONY_SERVICE);
        // After the voicemail number is set, a long press on 1 dials it instead of the typed "7"
        // and also clears the field.
        shadowOf(tm).setVoiceMailNumber("999");
        press("7");
        view(R.id.btn1).performLongClick();
        assertEquals("tel:999", nextCall().getDataString());
        assertEquals("", field());
    }

    // Number search from two digits (dashes ignored), coloured digits, a result fills the number;
    // the searches it no longer shows are closed.
    @Test
    public void numberSearchFillsTheNumber() {
        GridView grid = (GridView) view(R.id.gvContacts);

        // One digit gives no adapter at all, and a second digit starts the search.
        press("5");
        assertNull(grid.getAdapter());
        press("5");
        assertEquals(2, grid.getAdapter().getCount());
        press("51");
        assertEquals(1, grid.getAdapter().getCount());
        // tvBG repeats the typed digits, and the span check confirms the match colouring starts at
        // the first character.
        Spanned label = (Spanned) ((TextView) view(R.id.tvBG)).getText();
        assertEquals("5551", label.toString());
        assertEquals(1, label.getSpans(0, 1, ForegroundColorSpan.class).length);
        // "55510" matches nothing, so the adapter is removed rather than left empty.
        press("0");
        assertNull(grid.getAdapter());
        view(R.id.btnDel).performClick();

        // Idling the main looper lets the grid lay out rows for the "5551" search before a row is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = grid.getChildAt(0);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        // Apart from the cursor the adapter shows, every cursor the providers handed out,
        // including those of earlier searches, must already be closed.
        assertEquals(0, OpenedCursors.openBesides(((CursorAdapter) grid.getAdapter()).getCursor()));
        // Tapping Ann's row replaces the field with her stored number with the dash removed.
        grid.performItemClick(row, 0, grid.getAdapter().getItemId(0));
        assertEquals("5551234", field());
        view(R.id.btnCallReg).performClick();
        assertEquals("tel:5551234", nextCall().getDataString());
    }

    // Scrolling the results slides the keypad away; a tapped result or the number field brings it
    // back.
    @Test
    public void keypadHidesOnScrollAndComesBack() {
        // Two digits produce a results grid that can be scrolled.
        press("55");
        GridView grid = (GridView) view(R.id.gvContacts);
        View keypad = view(R.id.includeKeypad);
        // Two rounds, each from the hidden state: the first brings the keypad back by tapping a
        // result, the second by tapping the number field.
        for (int i = 0; i < 2; i++) {
            // The two-second idles let any running slide animation finish before the next step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            grid.smoothScrollBy(200, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // A positive Y means the keypad has slid down out of view; while it is hidden, the
            // number field gets a click listener.
            assertTrue(keypad.getY() > 0);
            assertTrue(view(R.id.etNum).hasOnClickListeners());

            if (i == 0) {
                grid.performItemClick(grid.getChildAt(0), 0, 0);
            } else {
                view(R.id.etNum).performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Back at Y 0, the field's click listener is removed again.
            assertEquals(0f, keypad.getY(), 0f);
            assertFalse(view(R.id.etNum).hasOnClickListeners());
        }
    }

    // Add contact: the insert screen with the number shown, or a toast when no app takes it.
    @Test
    public void addContactOpensInsertWithTheNumber() {
        press("12#");
        // No activity resolves ACTION_INSERT yet, so the app shows a toast instead of starting
        // one.
        view(R.id.btnAdd).performClick();
        assertEquals(launcher.getString(R.string.no_activity_found), ShadowToast.getTextOfLatestToast());

        Intent insert = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        // Registering the launcher's own resolve info for the insert intent gives it a resolver,
        // so the next click starts it.
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(insert,
                launcher.getPackageManager().resolveActivity(new Intent(launcher, ActivityLauncher.class), 0));
        view(R.id.btnAdd).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        // The extra carries the number raw, with '#' unencoded.
        assertEquals("12#", started.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
