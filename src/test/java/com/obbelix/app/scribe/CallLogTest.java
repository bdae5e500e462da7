/*
 * Robolectric tests of the call-log list's filters, paging and empty messages, plus the static
 * helpers that CallLogMenuTest imports. The helpers insert calls into the host's call log and
 * recordings into the app's database, launch the app on the call log, and read or tap rows of the
 * list by visible position. Every helper that changes state idles the main looper, so the list's
 * reloads have finished before the caller asserts.
 */
package com.obbelix.app.scribe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.obbelix.app.scribe.host.HostProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    // A call in the host's call log, dated by its number of minutes; returns its _id.
    static int call(String number, int minute) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        // Each minute adds 60000 ms to a fixed base, so a higher minute is a newer call, and the
        // list puts it higher up.
        v.put(CallLog.Calls.DATE, 1700000000000L + minute * 60000L);
        v.put(CallLog.Calls.DURATION, 65);
        v.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        // The call's _id is the last path segment of the uri that insert returns.
        return Integer.parseInt(ctx().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v).getLastPathSegment());
    }

    // A recording of the call, as ServiceCallEnded stores it.
    static void recording(int callId, String path, int fav) {
        // Writes a row under the same id into both "recordings" and "calls"; the empty note marks
        // the note as inactive.
        ContentValues v = new ContentValues();
        v.put("filepath", path);
        v.put("callogid", callId);
        v.put("fav", fav);
        v.put("note", "");
        SQLiteDatabase db = db();
        db.insert("recordings", null, v);
        v.clear();
        v.put("callid", callId);
        db.insert("calls", null, v);
        db.close();
    }

    static SQLiteDatabase db() {
        // Uses the same name and version as the adapter's helper, so it opens the same database;
        // callers close it.
        return new RecordingsDatabaseHelper(ctx(), "myDB", null, 1).getWritableDatabase();
    }

    static long count(String table) {
        SQLiteDatabase db = db();
        long n = DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return n;
    }

    // Opens the app on the call log, its remembered screen.
    static Activity launchCallLog() {
        // Stores screen 2 as the remembered screen before the activity is built, so setup() opens
        // the call log.
        ctx().getSharedPreferences("launcher_prefs", 0).edit().putInt("curr_fragment", 2).commit();
        Activity a = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int rows(Activity a) {
        ListView list = a.findViewById(R.id.lvCallog);
        // The load-more footer is not counted; a list with no adapter counts as 0.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
    }

    static String text(Activity a, int row, int id) {
        ListView list = a.findViewById(R.id.lvCallog);
        // getChildAt indexes visible children, so row means screen position, which equals list
        // position only while the list is at its top.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static View row(Activity a, int i) {
        return ((ListView) a.findViewById(R.id.lvCallog)).getChildAt(i);
    }

    // Taps a view of the row, or the row itself (id 0), and lets the app answer.
    static void tap(Activity a, int i, int id) {
        View row = row(a, i);
        (id == 0 ? row : row.findViewById(id)).performClick();
        idle();
    }

    static void filter(Activity a, int position) {
        ((Spinner) a.findViewById(R.id.spiner)).setSelection(position);
        idle();
    }

    @Before
    public void setUp() {
        host();
    }

    // As a device: the host's providers are installed and external storage is mounted.
    static void host() {
        HostProviders.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void filtersShowTheirCallsAndReload() {
        int first = call("5551", 1);
        call("5552", 2);
        int third = call("5553", 3);
        // The first and third calls are recorded and only the third is a favourite, so filter 1
        // shows 2 rows with 5551 last, and filter 2 shows only 5553.
        recording(first, "/r1", 0);
        recording(third, "/r3", 1);
        Activity a = launchCallLog();
        assertEquals(3, rows(a));
        assertEquals("5553", text(a, 0, R.id.tvNum));
        filter(a, 1);
        assertEquals(2, rows(a));
        assertEquals("5551", text(a, 1, R.id.tvNum));
        filter(a, 2);
        assertEquals(1, rows(a));
        assertEquals("5553", text(a, 0, R.id.tvNum));
        filter(a, 0);
        call("5554", 4);
        // The call added after launch appears only once the reload broadcast is handled, as row 0
        // because it is newest.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("reload_list"));
        idle();
        assertEquals(4, rows(a));
        assertEquals("5554", text(a, 0, R.id.tvNum));
    }

    // Exactly 50 calls fit one page; from 51 each filter shows 50 and the footer, whose button
    // loads the next 50. Each load closes the cursors it no longer shows.
    @Test
    public void pagesOf50WithLoadMore() {
        OpenedCursors.register();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // 50 calls at minutes 0 to 49, all recorded favourites, so each filter holds all of them.
        for (int i = 0; i < 50; i++) recording(call("555" + i, i), "/r", 1);
        Activity a = launchCallLog();
        ListView list = a.findViewById(R.id.lvCallog);
        assertEquals(50, rows(a));
        assertEquals(0, list.getFooterViewsCount());
        // The 51st call, at minute 99, is newest, so every filter now has one call beyond the
        // first page.
        recording(call("5559", 99), "/r", 1);
        CallLogFragment f = (CallLogFragment) ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.fragContainer);
        // Ends on filter 0 so all three filters are paged; each one shows 50 rows and the footer,
        // and load more shows 51 rows and removes the footer.
        for (int filter : new int[]{1, 2, 0}) {
            filter(a, filter);
            assertEquals(50, rows(a));
            assertEquals(1, list.getFooterViewsCount());
            f.footerView.findViewById(R.id.btnLoadMore).performClick();
            idle();
            assertEquals(51, rows(a));
            assertEquals(0, list.getFooterViewsCount());
        }
        assertEquals(0, OpenedCursors.openBesides(f.adapter.getCursor()));
    }

    // Each filter has its message when it has no calls; recordings whose calls are gone are
    // dropped.
    @Test
    public void emptyFiltersShowTheirMessages() {
        // Call id 7 is not in the call log, so this recording has no call; filter 1 drops it and
        // leaves "recordings" empty.
        recording(7, "/gone", 1);
        Activity a = launchCallLog();
        TextView empty = a.findViewById(R.id.tvNoLogs);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(a.getString(R.string.callog_list_no_calls), empty.getText().toString());
        filter(a, 1);
        assertEquals(a.getString(R.string.callog_list_no_records), empty.getText().toString());
        assertEquals(0, count("recordings"));
        filter(a, 2);
        assertEquals(a.getString(R.string.callog_list_no_favs), empty.getText().toString());
        // Once one call exists, filter 0 shows it and hides the empty message.
        call("5551", 1);
        filter(a, 0);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, rows(a));
    }
}
