/*
 * Launches ActivityLauncher under Robolectric and checks which fragment fills the container, the
 * action bar title and menu icons, the drawer, and the first-launch restore of a backup database
 * into the call log. launch builds the activity and drains the main looper so queued fragment work
 * is done before any assertion. menu reads the activity's field by reflection, and icon reports
 * the resource an item's drawable was loaded from. settle draws the window repeatedly while
 * advancing the clock, because the drawer's slide only moves on draw passes.
 */
package com.obbelix.app.scribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.obbelix.app.scribe.host.HostProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Installs the host's fake providers so queries and inserts on the call log and contacts
        // authorities have somewhere to go.
        HostProviders.register();
        // The backup file sits on external storage, which the tests mark as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static ActivityLauncher launch() {
        ActivityLauncher a = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        // Drains work the activity posted during setup, such as fragment transactions, so screen()
        // sees the final fragment.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Returns whatever fragment occupies the container; callers only test its class with
     * instanceof.
     */
    private static Object screen(ActivityLauncher a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
    }

    // The drawer slides on draw passes: draw the window frame by frame until it settles.
    private static void settle(ActivityLauncher a) {
        View decor = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty frames of 20 ms give one simulated second for the drawer to finish sliding.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    private static Menu menu(ActivityLauncher a) {
        // The field is looked up by its name "menu", so renaming it in the activity breaks these
        // tests.
        return ReflectionHelpers.getField(a, "menu");
    }

    private static int icon(Menu menu, int i) {
        // Comparing creation resource ids lets a test check which R.drawable an item currently
        // shows.
        return shadowOf(menu.getItem(i).getIcon()).getCreatedFromResId();
    }

    // Keypad first under the action bar with three items and the drawer; the first launch
    // restores the backed-up database and puts its calls back into the call log.
    @Test
    public void firstLaunchRestoresBackupUnderKeypad() {
        // The backup path is the external storage root, then the app_name folder, then
        // backup_db_file_name.
        File backup = new File(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)),
                app.getString(R.string.backup_db_file_name));
        backup.getParentFile().mkdirs();
        // Opening the helper at version 1 creates the schema inside the backup file, so the calls
        // row can be inserted directly.
        SQLiteDatabase db = new RecordingsDatabaseHelper(app, backup.getPath(), null, 1).getWritableDatabase();
        db.execSQL("insert into calls (callid, number, date, duration, cashedname, type) values (7, '5551234', '1000', '42', 'Ann', '2')");
        db.close();

        ActivityLauncher a = launch();

        assertTrue(screen(a) instanceof KeypadFragment);
        assertEquals("Keypad", a.getActionBar().getTitle());
        Menu menu = menu(a);
        assertEquals(3, menu.size());
        assertEquals(R.drawable.actionbar_im_keypad_on, icon(menu, 0));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragDrawer) instanceof FragmentDrawer);
        Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION}, null, null, null);
        assertTrue(c.moveToFirst());
        // The restored call log row takes its _ID from callid, its cached name from cashedname and
        // its duration from duration, giving "7 5551234 Ann 42".
        assertEquals("7 5551234 Ann 42", c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        c.close();
        // The default is true, so the assertion only passes once the app has written false.
        assertFalse(a.getSharedPreferences("launcher_prefs", 0).getBoolean("is_first_launch", true));
    }

    // Each action bar item shows its screen, icons and title; the next launch opens the
    // last one chosen.
    @Test
    public void actionBarSwitchesAndRemembersScreen() {
        ActivityLauncher a = launch();
        Menu menu = menu(a);

        // clickMenuItem goes through the activity's menu handling, and the idle lets the fragment
        // swap commit.
        shadowOf(a).clickMenuItem(R.id.action_callog);
        ShadowLooper.idleMainLooper();
        assertTrue(screen(a) instanceof CallLogFragment);
        assertEquals("Call log", a.getActionBar().getTitle());
        // Choosing another item turns the keypad icon off and the chosen item's icon on.
        assertEquals(R.drawable.actionbar_im_keypad_off, icon(menu, 0));
        assertEquals(R.drawable.actionbar_im_callog_on, icon(menu, 1));

        shadowOf(a).clickMenuItem(R.id.action_contacts);
        ShadowLooper.idleMainLooper();
        assertTrue(screen(a) instanceof ContactsFragment);
        assertEquals("Contacts", a.getActionBar().getTitle());
        assertEquals(R.drawable.actionbar_im_contacts_on, icon(menu, 2));

        // A second activity in the same application reads the stored choice and opens on Contacts
        // with matching title and icon.
        ActivityLauncher again = launch();
        assertTrue(screen(again) instanceof ContactsFragment);
        assertEquals("Contacts", again.getActionBar().getTitle());
        assertEquals(R.drawable.actionbar_im_contacts_on, icon(menu(again), 2));
    }

    // The home button, the menu key and back open and close the drawer; the title follows.
    @Test
    public void drawerOpensAndClosesWithTitle() {
        ActivityLauncher a = launch();
        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);

        // The home button opens the drawer, and the title shows Settings while it is open.
        shadowOf(a).clickMenuItem(android.R.id.home);
        settle(a);
        assertTrue(drawer.isDrawerOpen(8388611));
        assertEquals("Settings", a.getActionBar().getTitle());

        // Only ACTION_DOWN is dispatched for the menu key; each press toggles the drawer and
        // restores the screen title when it closes.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle(a);
        assertFalse(drawer.isDrawerOpen(8388611));
        assertEquals("Keypad", a.getActionBar().getTitle());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle(a);
        assertTrue(drawer.isDrawerOpen(8388611));

        // Back, sent as down then up, closes the open drawer and is consumed there, so the
        // activity does not finish.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(a);
        assertFalse(drawer.isDrawerOpen(8388611));
        assertEquals("Keypad", a.getActionBar().getTitle());
        assertFalse(a.isFinishing());
    }
}
