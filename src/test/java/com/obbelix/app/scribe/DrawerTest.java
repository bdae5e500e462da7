/*
 * Checks the launcher drawer and the activities it opens: the folder browser for the recording
 * directory, the theme changer, the caller-screen option gated by notification access, the store,
 * social and email buttons, and the full-version key. When the drawer starts an activity, the
 * intent is captured and that activity is built from it; its result is then handed back with
 * receiveResult, because Robolectric does not run the started activity itself. Shared state lives
 * in "launcher_prefs": recording directory, theme, caller-screen option, notification-access flag
 * and "curr_notif". Package installs and removals are made on the package-manager shadow first,
 * then delivered by hand through broadcast.
 */
package com.obbelix.app.scribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obbelix.app.scribe.host.HostProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Base store page expected from the rate button; the full-version button is expected to add
     * ".activate".
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.obbelix.app.scribe";
    /**
     * Package name of the key app whose installer decides the full version.
     */
    private static final String KEY = "com.obbelix.app.scribe.activate";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("launcher_prefs", 0);
    /**
     * The controller is kept so tests can pause and resume the drawer, which makes it reread
     * preferences.
     */
    private ActivityController<ActivityLauncher> launcher;
    private ActivityLauncher a;

    @Before
    public void setUp() {
        HostProviders.register();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void launch() {
        launcher = Robolectric.buildActivity(ActivityLauncher.class).setup();
        a = launcher.get();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent started() {
        return shadowOf(a).getNextStartedActivity();
    }

    private static List<String> folders(DrawerFolderBrowser b) {
        List<String> names = new ArrayList<>();
        GridView grid = b.findViewById(R.id.lvFolders);
        // The adapter can be null in a folder without subfolders; the list is then empty.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add((String) grid.getAdapter().getItem(i));
        }
        return names;
    }

    private static void enter(DrawerFolderBrowser b, int position) {
        GridView grid = b.findViewById(R.id.lvFolders);
        // performItemClick calls the grid's item-click listener with this position.
        grid.performItemClick(null, position, 0);
    }

    private static void newFolder(DrawerFolderBrowser b, String name) {
        b.findViewById(R.id.btnNewFolder).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the dialog posted, such as the refreshed listing or the error toast.
        ShadowLooper.idleMainLooper();
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the label without resources. From "SCRibe Theme Blue" the theme
        // screen is expected to show "Blue".
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    // Robolectric registers the manifest's receivers without their data scheme ("package"), so a
    // sent package broadcast matches none: hand it to the receivers registered for its action.
    private void broadcast(String action, String packageName) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(action)) {
                // Called directly and synchronously, so preferences read right after already
                // reflect the receiver's work.
                receiver.broadcastReceiver.onReceive(app, intent);
            }
        }
    }

    // The browser lists the writable, visible folders, enters them, shows the message
    // when there are none, makes a folder (a toast when it cannot), goes up; OK gives the drawer
    // the path shown, Cancel keeps it.
    @Test
    public void folderBrowserChoosesRecordingFolder() throws Exception {
        launch();
        // The folder the browser opens on by default, as the first path check shows.
        File home = new File(Environment.getExternalStorageDirectory(), "SCRibe");
        // "a" and "b" are listed. ".hidden" is dropped as hidden and "file.txt" as not a folder;
        // the order is "a", "b".
        new File(home, "b").mkdirs();
        new File(home, "a/x").mkdirs();
        new File(home, ".hidden").mkdirs();
        new File(home, "file.txt").createNewFile();
        a.findViewById(R.id.rlMenuDirectory).performClick();
        Intent request = started();
        DrawerFolderBrowser b = Robolectric.buildActivity(DrawerFolderBrowser.class, request).setup().get();
        assertEquals(home.getPath(), text(b, R.id.tvFolderPath));
        assertEquals(List.of("a", "b"), folders(b));

        enter(b, 0);
        // Position 0 is "a", then its only child "x", which is empty, so the no-folders message
        // shows.
        enter(b, 0);
        assertEquals(home + "/a/x", text(b, R.id.tvFolderPath));
        assertEquals(View.VISIBLE, b.findViewById(R.id.llNoFolders).getVisibility());
        newFolder(b, "new");
        assertEquals(List.of("new"), folders(b));
        assertEquals(View.GONE, b.findViewById(R.id.llNoFolders).getVisibility());
        // A name whose middle folder does not exist cannot be made, so a toast is expected
        // instead.
        newFolder(b, "none/here");
        assertEquals(app.getString(R.string.drawer_browser_new_folder_error), ShadowToast.getTextOfLatestToast());

        b.findViewById(R.id.btnFolderUp).performClick();
        assertEquals(home + "/a", text(b, R.id.tvFolderPath));
        b.findViewById(R.id.btnOk).performClick();
        assertTrue(b.isFinishing());
        // The browser's result is handed back by hand; the drawer then shows the chosen path.
        shadowOf(a).receiveResult(request, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        assertEquals(home + "/a", text(a, R.id.tvDescDirectory));

        a.findViewById(R.id.rlMenuDirectory).performClick();
        request = started();
        b = Robolectric.buildActivity(DrawerFolderBrowser.class, request).setup().get();
        assertEquals(home + "/a", text(b, R.id.tvFolderPath));
        enter(b, 0);
        // Cancel after entering a subfolder leaves both the drawer text and "recording_directory"
        // at "/a".
        b.findViewById(R.id.btnCancel).performClick();
        assertTrue(b.isFinishing());
        shadowOf(a).receiveResult(request, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        assertEquals(home + "/a", text(a, R.id.tvDescDirectory));
        assertEquals(home + "/a", prefs.getString("recording_directory", null));
    }

    // Rule: going up stops at the root's child (the button is then disabled); entering a folder
    // enables it again.
    @Test
    public void folderUpStopsBelowRoot() {
        // Built without an intent, so the browser opens on its default path.
        DrawerFolderBrowser b = Robolectric.buildActivity(DrawerFolderBrowser.class).setup().get();
        View up = b.findViewById(R.id.btnFolderUp);
        // Bounded at 30 clicks so a button that never disables cannot loop forever.
        for (int i = 0; i < 30 && up.isEnabled(); i++) {
            up.performClick();
        }
        assertFalse(up.isEnabled());
        // Going up stops at a folder whose parent is "/".
        assertEquals("/", new File(text(b, R.id.tvFolderPath)).getParent());
        enter(b, 0);
        assertTrue(up.isEnabled());
    }

    // The caller-screen row asks for notification access first (settings or cancel); the
    // box itself stays off without it; with access the row toggles the option.
    @Test
    public void callerScreenNeedsNotificationAccess() {
        launch();
        CheckBox box = a.findViewById(R.id.cbCallerscr);
        View row = a.findViewById(R.id.rlMenuCallerScreen);
        assertFalse(box.isChecked());

        // Without the access flag, the row shows a dialog instead of toggling; its positive button
        // opens the notification-listener settings.
        row.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", started().getAction());
        row.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(started());
        // Pressing the box directly must not switch the option on without access.
        box.performClick();
        assertFalse(box.isChecked());
        assertFalse(prefs.getBoolean("is_custom_screen", true));

        // With the access flag set, the row toggles the box, the option and the description text
        // together.
        prefs.edit().putBoolean("is_notif_access_checked", true).commit();
        row.performClick();
        assertTrue(box.isChecked());
        assertTrue(prefs.getBoolean("is_custom_screen", false));
        assertEquals(app.getString(R.string.drawer_item_desc_caller_screen_on), text(a, R.id.tvDescCallerScreen));
        row.performClick();
        assertFalse(prefs.getBoolean("is_custom_screen", true));
        assertEquals(app.getString(R.string.drawer_item_desc_caller_screen_off), text(a, R.id.tvDescCallerScreen));
    }

    // The listener service's bind and unbind set the access flags; the drawer follows on
    // its return.
    @Test
    public void notificationAccessFlagsReachDrawer() {
        launch();
        CheckBox box = a.findViewById(R.id.cbCallerscr);
        ServiceController<NotificationReceiverService> service =
                Robolectric.buildService(NotificationReceiverService.class).create().bind();
        assertTrue(prefs.getBoolean("is_notif_access_checked", false));
        // The drawer reads the flag only on return, hence the pause and resume.
        launcher.pause().resume();
        assertTrue(box.isChecked());
        assertEquals(app.getString(R.string.drawer_item_desc_caller_screen_on), text(a, R.id.tvDescCallerScreen));

        service.unbind();
        assertFalse(prefs.getBoolean("is_notif_access_checked", true));
        launcher.pause().resume();
        assertFalse(box.isChecked());
        // Losing access also switches the caller-screen option off.
        assertFalse(prefs.getBoolean("is_custom_screen", true));
    }

    // The theme screen lists the default and the installed theme; Apply saves it, the
    // drawer shows it and the current screen is redrawn; the search button opens the store.
    @Test
    public void themeAppliedAndScreenRefreshed() {
        install("com.obbelix.app.scribe.theme.blue", "SCRibe Theme Blue");
        launch();
        // The keypad page's view is kept, to prove later that a new view replaces it.
        View keypadView = a.getSupportFragmentManager().findFragmentById(R.id.fragContainer).getView();
        a.findViewById(R.id.rlMenuTheme).performClick();
        Intent request = started();
        DrawerThemeChanger changer = Robolectric.buildActivity(DrawerThemeChanger.class, request).setup().get();
        GridView grid = changer.findViewById(R.id.lvThemes);
        assertEquals("Default", text(grid.getChildAt(0), R.id.tvThemeName));
        assertEquals("Blue", text(grid.getChildAt(1), R.id.tvThemeName));
        // Apply is disabled on the row of the theme in use, the default here.
        assertFalse(grid.getChildAt(0).findViewById(R.id.btnApply).isEnabled());

        grid.getChildAt(1).findViewById(R.id.btnApply).performClick();
        assertEquals("com.obbelix.app.scribe.theme.blue", prefs.getString("theme_package", null));
        changer.findViewById(R.id.btnSearchThemes).performClick();
        Intent search = shadowOf(changer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertTrue(search.getDataString().startsWith("http://play.google.com/store/search?q=SCRibe%20Theme"));

        // Pausing before the result and resuming after mirrors a return from another activity;
        // idling then lets the redraw run.
        launcher.pause();
        shadowOf(a).receiveResult(request, shadowOf(changer).getResultCode(), null);
        launcher.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Blue", text(a, R.id.tvDescTheme));
        assertNotSame(keypadView, a.getSupportFragmentManager().findFragmentById(R.id.fragContainer).getView());
    }

    // ReceiverThemes: an installed theme appears on the theme screen's return; removing the
    // applied one brings the default back in the drawer, and its row still draws.
    @Test
    public void themeInstallsAndRemovalsFollowed() {
        install("com.obbelix.app.scribe.theme.blue", "SCRibe Theme Blue");
        prefs.edit().putString("theme_package", "com.obbelix.app.scribe.theme.blue").putString("theme_name", "Blue").commit();
        launch();
        // The theme screen stays open while a theme is installed; pausing and resuming it reloads
        // the list to three entries.
        ActivityController<DrawerThemeChanger> changer = Robolectric.buildActivity(DrawerThemeChanger.class).setup();
        install("com.obbelix.app.scribe.theme.red", "SCRibe Theme Red");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.obbelix.app.scribe.theme.red");
        changer.pause().resume();
        GridView grid = changer.get().findViewById(R.id.lvThemes);
        assertEquals(3, grid.getAdapter().getCount());

        shadowOf(app.getPackageManager()).removePackage("com.obbelix.app.scribe.theme.blue");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.obbelix.app.scribe.theme.blue");
        // Removing the applied theme resets "theme_package" to the app's own package.
        assertEquals(app.getPackageName(), prefs.getString("theme_package", null));
        grid.invalidateViews();
        ShadowLooper.idleMainLooper();
        // The row for the removed theme still draws its name from the list loaded earlier.
        assertEquals("Blue", text(grid.getChildAt(1), R.id.tvThemeName));
        launcher.pause().resume();
        assertEquals("Default", text(a, R.id.tvDescTheme));
    }

    // Rate, the social links dialog (each link closes it), the full version's store page
    // and contact by email.
    @Test
    public void drawerButtonsOpenTheirPages() {
        launch();
        a.findViewById(R.id.btnGPlay).performClick();
        assertEquals(STORE, started().getDataString());
        a.findViewById(R.id.btnGetFull).performClick();
        assertEquals(STORE + ".activate", started().getDataString());
        a.findViewById(R.id.btnContactUs).performClick();
        // The email button's intent wraps a mailto send intent in EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Parallel arrays: button i must open link string i and close the dialog.
        int[] links = {R.id.ibFb, R.id.ibGplus, R.id.ibTw};
        int[] pages = {R.string.link_facebook, R.string.link_google_plus, R.string.link_twitter};
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.btnSN).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.findViewById(links[i]).performClick();
            assertEquals(app.getString(pages[i]), started().getDataString());
            assertFalse(dialog.isShowing());
        }
    }

    // The key installed by the store makes the full version, shown as activated in the
    // drawer; removed, the free version is back.
    @Test
    public void storeInstalledKeySetsFullVersion() {
        launch();
        assertEquals(app.getString(R.string.drawer_item_get_full_version_subtitle), text(a, R.id.tvVersionSubTitle));
        install(KEY, "key");
        // The key counts only when this installer name is recorded for it.
        app.getPackageManager().setInstallerPackageName(KEY, "com.android.vending");
        broadcast(Intent.ACTION_PACKAGE_ADDED, KEY);
        // Defaults of 29 here and 19 after removal make an unchanged value fail each check.
        assertEquals(19, prefs.getInt("curr_notif", 29));
        launcher.pause().resume();
        assertEquals(app.getString(R.string.drawer_item_get_full_version_subtitle_activated), text(a, R.id.tvVersionSubTitle));
        a.findViewById(R.id.btnGetFull).performClick();
        // Once activated, the full-version button starts nothing.
        assertNull(started());

        shadowOf(app.getPackageManager()).removePackage(KEY);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, KEY);
        assertEquals(29, prefs.getInt("curr_notif", 19));
        launcher.pause().resume();
        assertEquals(app.getString(R.string.drawer_item_get_full_version_subtitle), text(a, R.id.tvVersionSubTitle));
        a.findViewById(R.id.btnGetFull).performClick();
        assertEquals(STORE + ".activate", started().getDataString());
    }

    // Rule: a key installed by any other installer leaves the free version.
    @Test
    public void keyFromOtherInstallerStaysFree() {
        install(KEY, "key");
        app.getPackageManager().setInstallerPackageName(KEY, "com.example.installer");
        broadcast(Intent.ACTION_PACKAGE_ADDED, KEY);
        assertEquals(29, prefs.getInt("curr_notif", 19));
        // "curr_notif_changed" still reads 1 although "curr_notif" stays 29.
        assertEquals(1, prefs.getInt("curr_notif_changed", 0));
    }
}
