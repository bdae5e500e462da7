/*
 * Hosts a KeypadFragment, CallLogFragment or ContactsFragment in one container under an action bar
 * with a navigation drawer. The choice is stored as the int "curr_fragment" in launcher_prefs (1
 * keypad, 2 call log, 3 contacts, default 1), and every method that adds, replaces, titles or
 * highlights a fragment reads that value rather than a field. onCreate loads three preference
 * files, does one-time first-launch setup, registers a contacts observer and a local
 * "refresh_fragment" receiver, then builds the drawer and the fragments; onDestroy unregisters
 * both. Menu items and the MENU key drive switching and the drawer, and onResume can jump to the
 * call log.
 */
package com.obbelix.app.scribe;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

public class ActivityLauncher extends androidx.fragment.app.FragmentActivity {
	private ContactsFragment contactsFragment;
	/**
	 * Set only in onCreateOptionsMenu; updateMenuIcons dereferences it, so that method must not
	 * run before the options menu exists.
	 */
	private Menu menu;
	private CallLogFragment callogFragment;
	private KeypadFragment dialerFragment;
	private DrawerLayout drawerLayout;
	/**
	 * Created with the field so it exists before onCreate registers it for "refresh_fragment";
	 * onDestroy unregisters this same instance.
	 */
	private BroadcastReceiver refreshReceiver = new LauncherReceiver(this);
	private androidx.legacy.app.ActionBarDrawerToggle drawerToggle;
	private CallLogObserver contactsObserver;
	/**
	 * Assigned in onCreate before anything reads "curr_fragment"; every method below that reads or
	 * writes that key needs it set first.
	 */
	SharedPreferences launcherPrefs;
	SharedPreferences callogPrefs;
	SharedPreferences contactsPrefs;

	/**
	 * Always makes fresh fragment instances, but adds one to the container only on a fresh start
	 * (null bundle); on recreation from saved state only the title is set here. An unexpected
	 * "curr_fragment" value such as 4 adds nothing and commits an empty transaction.
	 */
	private void initFragments(Bundle bundle) {
		dialerFragment = new KeypadFragment();
		contactsFragment = new ContactsFragment();
		callogFragment = new CallLogFragment();

		if (bundle == null) {
			androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			switch (launcherPrefs.getInt("curr_fragment", 1)) {
				case 1:
					transaction.add(R.id.fragContainer, dialerFragment);
					break;
				case 2:
					transaction.add(R.id.fragContainer, callogFragment);
					break;
				case 3:
					transaction.add(R.id.fragContainer, contactsFragment);
					break;
			}
			getActionBar().setTitle(getFragmentTitle());
			transaction.commit();
		} else {
			// On recreation the title depends on whether the drawer was last recorded open, so the
			// drawer title survives a rotation.
			if (launcherPrefs.getBoolean("is_drawer_opened", false)) {
				getActionBar().setTitle(getResources().getString(R.string.drawer_title));
			} else {
				getActionBar().setTitle(getFragmentTitle());
			}
		}
	}

	/**
	 * Uses window APIs from Lollipop on; onCreate only calls it behind that version check.
	 */
	@SuppressLint({ "NewApi" })
	private void applyStatusBarStyle() {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// Translucent status must be cleared for the solid colour set next to show, and
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar itself.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(getResources().getColor(android.R.color.black));
	}

	/**
	 * Acts only on the action "open_frag_callog". If the call log is not current it swaps it in,
	 * stores 2 and refreshes menu and title; if it already is, it broadcasts
	 * "scroll_to_playing_pos" instead.
	 */
	private void handleCallLogIntent() {
		Intent i = getIntent();
		String intentAction = null;

		if (i != null) {
			intentAction = i.getAction();
		}
		if (intentAction != null && intentAction.equals("open_frag_callog")) {
			if (launcherPrefs.getInt("curr_fragment", 1) != 2) {
				androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragContainer, callogFragment);
				// Clearing the action stops later onResume calls from switching again for the same
				// intent.
				getIntent().setAction(null);
				transaction.commit();
				SharedPreferences.Editor editor = launcherPrefs.edit();
				editor.putInt("curr_fragment", 2);
				editor.commit();
				invalidateOptionsMenu();
				getActionBar().setTitle(getResources().getString(R.string.frag_title_callog));
			} else {
				androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("scroll_to_playing_pos"));
			}
		}
	}

	/**
	 * Needs setContentView to have run, since drawerLayout comes from the inflated layout; the
	 * toggle set as drawer listener is the one onOptionsItemSelected, onConfigurationChanged and
	 * onPostCreate forward to.
	 */
	private void setupDrawer() {
		drawerLayout = findViewById(R.id.drawerLayout);
		drawerLayout.setDrawerShadow(R.drawable.drawer_im_shadow, Gravity.START);
		drawerLayout.setScrimColor(getResources().getColor(R.color.drawer_scrim));
		drawerToggle = new DrawerToggle(this, this, drawerLayout, R.drawable.drawer_im_toggle, 0, 0);
		drawerLayout.setDrawerListener(drawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Any value outside 1 to 3 keeps the dialer title assigned before the switch; e.g. 0 yields
	 * the dialer title.
	 */
	final String getFragmentTitle() {
		String fragTitle = getResources().getString(R.string.frag_title_dialer);

		switch (launcherPrefs.getInt("curr_fragment", 1)) {
			case 1:
				fragTitle = getResources().getString(R.string.frag_title_dialer);
				break;
			case 2:
				fragTitle = getResources().getString(R.string.frag_title_callog);
				break;
			case 3:
				fragTitle = getResources().getString(R.string.frag_title_contacts);
				break;
		}
		return fragTitle;
	}

	/**
	 * Gives the current item its "on" icon and the other two "off". Assumes the menu holds at
	 * least three items, keypad, call log, contacts, at positions 0 to 2; a value outside 1 to 3
	 * leaves the icons unchanged.
	 */
	private void updateMenuIcons() {
		switch (launcherPrefs.getInt("curr_fragment", 1)) {
			case 1:
				menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.actionbar_im_keypad_on));
				menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.actionbar_im_callog_off));
				menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.actionbar_im_contacts_off));
				break;
			case 2:
				menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.actionbar_im_keypad_off));
				menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.actionbar_im_callog_on));
				menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.actionbar_im_contacts_off));
				break;
			case 3:
				menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.actionbar_im_keypad_off));
				menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.actionbar_im_callog_off));
				menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.actionbar_im_contacts_on));
		}
	}

	/**
	 * Replacing and then detaching and attaching the same fragment in one transaction makes it
	 * tear down and rebuild its view; commitAllowingStateLoss lets this run even after the
	 * activity state was saved.
	 */
	final void showCurrentFragment() {
		androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (launcherPrefs.getInt("curr_fragment", 1)) {
			case 1:
				transaction.replace(R.id.fragContainer, dialerFragment);
				transaction.detach(dialerFragment);
				transaction.attach(dialerFragment);
				break;
			case 2:
				transaction.replace(R.id.fragContainer, callogFragment);
				transaction.detach(callogFragment);
				transaction.attach(callogFragment);
				break;
			case 3:
				transaction.replace(R.id.fragContainer, contactsFragment);
				transaction.detach(contactsFragment);
				transaction.attach(contactsFragment);
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Back first closes an open drawer; only when it is closed does the default back handling run.
	 */
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		drawerToggle.onConfigurationChanged(config);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Status bar styling is limited to Lollipop and later, matching the APIs
		// applyStatusBarStyle uses.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			applyStatusBarStyle();
		}

		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh_fragment"));
		launcherPrefs = getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);
		callogPrefs = getSharedPreferences("callog_prefs", Context.MODE_PRIVATE);
		contactsPrefs = getSharedPreferences("contacts_prefs", Context.MODE_PRIVATE);

		// Runs once: restores a backed-up database, replays its calls into the system call log
		// only if that restore succeeded, then clears the flag.
		if (launcherPrefs.getBoolean("is_first_launch", true)) {
			ClassBackupRestore backupRestore = new ClassBackupRestore(this);
			if (backupRestore.restoreDatabase()) {
				backupRestore.restoreCallLogs();
			}
			SharedPreferences.Editor editor = launcherPrefs.edit();
			editor.putBoolean("is_first_launch", false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Checks whether this package appears in the enabled notification listener list; a
				// null list counts as not enabled, and the result seeds both
				// "is_notif_access_checked" and "is_custom_screen". Before Lollipop
				// "is_custom_screen" is simply true.
				String enabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
				boolean isEnabled = enabledListeners != null ? enabledListeners.contains(getApplicationContext().getPackageName()) : false;
				editor.putBoolean("is_notif_access_checked", isEnabled);
				editor.putBoolean("is_custom_screen", isEnabled);
			} else {
				editor.putBoolean("is_custom_screen", true);
			}
			editor.commit();
		}

		contactsObserver = new CallLogObserver(this, null);
		// Registered with descendants true, so changes under any contacts URI below this one reach
		// it; onDestroy removes it.
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
		setContentView(R.layout.activity_launcher);
		setupDrawer();
		// initFragments reads launcherPrefs and the action bar, so it must follow the preference
		// loading and setContentView above.
		initFragments(savedInstanceState);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_actionbar, menu);
		this.menu = menu;
		// Called right away so the icons match the stored fragment as soon as the menu exists.
		updateMenuIcons();
		return true;
	}

	protected void onDestroy() {
		ContentResolver cr = getContentResolver();
		if (cr != null) {
			cr.unregisterContentObserver(contactsObserver);
		}
		androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// MENU toggles the drawer, and the event still goes to the default handler afterwards.
			if (!drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.openDrawer(Gravity.START);
			} else {
				drawerLayout.closeDrawer(Gravity.START);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets handleCallLogIntent, which reads getIntent, see its action
		// on the following onResume.
		setIntent(intent);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance, e.g. for the home button.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		int clickedID = item.getItemId();
		androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		SharedPreferences.Editor editor = launcherPrefs.edit();

		// These checks are independent ifs; for any other item nothing is replaced, yet the editor
		// and the empty transaction are still committed and icons and title are refreshed from the
		// unchanged value.
		if (clickedID == R.id.action_key_pad) {
			editor.putInt("curr_fragment", 1);
			transaction.replace(R.id.fragContainer, dialerFragment);
		}
		if (clickedID == R.id.action_callog) {
			editor.putInt("curr_fragment", 2);
			transaction.replace(R.id.fragContainer, callogFragment);
		}
		if (clickedID == R.id.action_contacts) {
			editor.putInt("curr_fragment", 3);
			transaction.replace(R.id.fragContainer, contactsFragment);
		}
		editor.commit();
		transaction.commit();
		updateMenuIcons();
		// Closing is decided by the stored "is_drawer_opened" flag, not by asking the layout.
		if (launcherPrefs.getBoolean("is_drawer_opened", false)) {
			drawerLayout.closeDrawer(Gravity.START);
		}
		getActionBar().setTitle(getFragmentTitle());
		return super.onOptionsItemSelected(item);
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Run after state restore so the toggle indicator matches whether the drawer is open.
		drawerToggle.syncState();
	}

	protected void onResume() {
		// A pending call-log intent is handled only while "is_playing" in callog_prefs is set, and
		// before super.onResume.
		if (callogPrefs.getBoolean("is_playing", false)) {
			handleCallLogIntent();
		}
		super.onResume();
	}
}
