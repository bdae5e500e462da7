/*
 * Exercises the contacts page of ActivityLauncher, opened through "curr_fragment" = 3, over six
 * contacts seeded before each test. Rows are read after idling the main looper. Tapping a row
 * reveals its back panel, whose buttons call, record or view. Calls are checked through the
 * started activity's intent and the "is_recorded" flag in "curr_call_prefs". The search field
 * swaps the adapter's cursor for a filtered one. The last two tests make contacts changes and wait
 * for CallLogSyncThread, which rewrites cached names and numbers in the call log and reloads the
 * list.
 */
package com.obbelix.app.scribe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.obbelix.app.scribe.host.HostProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ContactsTest {

    private Context app;
    private ActivityLauncher launcher;
    private ListView list;

    @Before
    public void setUp() {
        HostProviders.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each photo loader runs during the next row's bind, as a background thread may: a loader
        // that moved the list's cursor would hand a row the previous contact.
        Runnable[] held = new Runnable[1];
        // Each submitted task is held and runs only when the next one arrives, inside that caller.
        // With tasks A, B, C, A runs as B is submitted and B as C is, while C stays held.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Runnable last = held[0];
            held[0] = task;
            if (last != null) last.run();
        });
        app = RuntimeEnvironment.getApplication();
        // "9Lives" starts with a digit for the '#' header. "alan"/"Ann" and "Bea"/"bob" differ
        // only in case, which tests case-insensitive grouping. bob's two numbers trigger the
        // picker. The sorted rows are 9Lives, alan, Ann, Bea, bob, Cy.
        KeypadTest.contact(app, "9Lives", "111");
        KeypadTest.contact(app, "alan", "222");
        KeypadTest.contact(app, "Ann", "555-1234");
        KeypadTest.contact(app, "Bea", "333");
        KeypadTest.contact(app, "bob", "555-2222", "555-3333");
        KeypadTest.contact(app, "Cy", "444");
        // Page 3 is the contacts page that the list id below belongs to.
        app.getSharedPreferences("launcher_prefs", 0).edit().putInt("curr_fragment", 3).commit();
    }

    private void launch() {
        launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        list = launcher.findViewById(R.id.lvContacts);
    }

    private View row(int i) {
        // Idling first lets pending binds and layout finish. The index is then made relative to
        // the first visible position, because getChildAt counts only on-screen children.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private String text(View row, int id) {
        View v = row.findViewById(id);
        // A hidden view reads as "-", so joined headers such as "#A-B-C" show which rows carry
        // one.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "-";
    }

    private void click(int i, int button) {
        row(i).performClick();
        // Each row(i) call idles and fetches again, since the first click may rebind the row's
        // views.
        assertEquals(View.VISIBLE, row(i).findViewById(R.id.rlBack).getVisibility());
        row(i).findViewById(button).performClick();
    }

    private Intent started(String action) {
        // Consumes the next started intent. When nothing was started it is null and the action
        // check fails with an exception.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    private boolean pref(String file, String name) {
        return app.getSharedPreferences(file, 0).getBoolean(name, false);
    }

    // The list with its headers, a row's menu and its call with recording.
    @Test
    public void contactsRowCallsWithRecording() {
        launch();
        // Six items for six contacts: the headers live inside rows, not as extra adapter items.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Ann", text(row(2), R.id.tvName));
        click(2, R.id.btnRec);
        assertEquals("tel:555-1234", started(Intent.ACTION_CALL).getDataString());
        assertTrue(pref("curr_call_prefs", "is_recorded"));
    }

    // Headers: first row opens '#' for a non-letter, letters compared ignoring case; the search
    // (FilteredCursor) keeps the rows whose name holds the text in any case, with their own headers,
    // and moves through them one by one.
    @Test
    public void headersAndSearch() {
        launch();
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // The result "#A-B-C" means: '#' for 9Lives, 'A' for alan, none for Ann, 'B' for Bea,
            // none for bob, 'C' for Cy.
            headers.append(text(row(i), R.id.tvHeader));
        }
        assertEquals("#A-B-C", headers.toString());

        TextView search = launcher.findViewById(R.id.etContactsSearch);
        // "B" matches Bea and bob regardless of case, and no other name.
        search.setText("B");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("B", text(row(0), R.id.tvHeader));
        assertEquals("bob", text(row(1), R.id.tvName));
        // bob shares Bea's letter, so only the first filtered row shows a header.
        assertEquals("-", text(row(1), R.id.tvHeader));
        Cursor found = ((CursorAdapter) list.getAdapter()).getCursor();
        // The filtered cursor moves from 0 to 1 and refuses to step past its last row.
        assertTrue(found.moveToFirst() && found.moveToNext());
        assertEquals(1, found.getPosition());
        assertFalse(found.moveToNext());
        search.setText("zz");
        // With no match the adapter is removed rather than left empty.
        assertNull(list.getAdapter());
        search.setText("");
        assertEquals(6, list.getAdapter().getCount());
    }

    // A single number is dialed at once without recording; several numbers open a picker, whose
    // choice is dialed with the flag of the button that opened it.
    @Test
    public void severalNumbersOpenAPicker() {
        launch();
        // Ann has one number, so the call goes out without a picker and with recording off.
        click(2, R.id.btnCall);
        assertEquals("tel:555-1234", started(Intent.ACTION_CALL).getDataString());
        assertFalse(pref("curr_call_prefs", "is_recorded"));

        // bob has two numbers. Picking item 1 dials the second one, and the recording flag comes
        // from the button that opened the picker.
        click(4, R.id.btnRec);
        ShadowAlertDialog picker = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals(2, picker.getItems().length);
        picker.clickOnItem(1);
        assertEquals("tel:555-3333", started(Intent.ACTION_CALL).getDataString());
        assertTrue(pref("curr_call_prefs", "is_recorded"));

        // Through the plain call button, the flag set by the previous recorded call is cleared
        // again.
        click(4, R.id.btnCall);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("tel:555-2222", started(Intent.ACTION_CALL).getDataString());
        assertFalse(pref("curr_call_prefs", "is_recorded"));
    }

    // New contact opens the insert screen; the contact saved there is listed on the next contacts
    // change. View contact opens the contact.
    @Test
    public void newAndViewContact() throws Exception {
        launch();
        launcher.findViewById(R.id.btnNew).performClick();
        assertEquals(ContactsContract.Contacts.CONTENT_URI, started(Intent.ACTION_INSERT).getData());
        // Stands for the contact saved in the insert screen; the reload follows the contacts
        // change only once the sync has finished.
        long id = KeypadTest.contact(app, "Dan", "666");
        sync();
        assertEquals(7, list.getAdapter().getCount());
        assertFalse(pref("contacts_prefs", "is_new_contact_clicked"));

        // "Dan" sorts after "Cy", at position 6.
        click(6, R.id.btnView);
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id),
                started(Intent.ACTION_VIEW).getData());
        assertTrue(pref("contacts_prefs", "is_view_contact_clicked"));
    }

    private void sync() throws InterruptedException {
        // Waits up to 5 s for each live sync thread. Threads that have already finished are absent
        // from the map, so they cost no wait.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof CallLogSyncThread) {
                t.join(5000);
            }
        }
        // Runs the work the sync posted back to the main thread, such as the list reload.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inserts an incoming 60-second call and returns its row id, parsed from the inserted URI's
     * last segment.
     */
    private long call(String number, String name, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, 60);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        return Long.parseLong(app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values).getLastPathSegment());
    }

    /**
     * Reads one column of one call-log row by id; a null column comes back as null.
     */
    private String cached(long id, String column) {
        Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{column},
                "_id = " + id, null, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    // A contacts change brings the newest calls' cached names (added, renamed, removed) and
    // numbers up to date, only within "rows_loaded", and reloads the contacts list.
    @Test
    public void contactsChangeSyncsTheCallLog() throws Exception {
        // With "rows_loaded" = 4, only the four newest calls by date are synced: dates 5, 4, 3, 2
        // (removed, moved, renamed, added). The call dated 1 keeps "Stale".
        app.getSharedPreferences("callog_prefs", 0).edit().putInt("rows_loaded", 4).commit();
        long old = call("444", "Stale", 1);
        // No cached name, number 777: the contact added below gives it "Zed".
        long added = call("777", null, 2);
        // The cached "Anne" is corrected to the contact's "Ann", found by number.
        long renamed = call("555-1234", "Anne", 3);
        // "Bea" is cached under a number she does not have, so the number is rewritten to her
        // "333".
        long moved = call("999", "Bea", 4);
        // No contact has 888, so the name is cleared to null.
        long removed = call("888", "Ghost", 5);
        launch();

        long zed = KeypadTest.contact(app, "Zed", "777");
        sync();
        assertEquals("Zed", cached(added, CallLog.Calls.CACHED_NAME));
        assertEquals("Ann", cached(renamed, CallLog.Calls.CACHED_NAME));
        assertEquals("333", cached(moved, CallLog.Calls.NUMBER));
        assertNull(cached(removed, CallLog.Calls.CACHED_NAME));
        assertEquals("Stale", cached(old, CallLog.Calls.CACHED_NAME));
        assertEquals(7, list.getAdapter().getCount());

        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, "Zoe");
        // Renaming the contact is a contacts change too, and the next sync carries "Zoe" into the
        // call log.
        app.getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, zed), values, null, null);
        sync();
        assertEquals("Zoe", cached(added, CallLog.Calls.CACHED_NAME));

        // Deleting the contact clears the cached name and brings the list back to six rows.
        app.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, zed), null, null);
        sync();
        assertNull(cached(added, CallLog.Calls.CACHED_NAME));
        assertEquals(6, list.getAdapter().getCount());
    }
}
