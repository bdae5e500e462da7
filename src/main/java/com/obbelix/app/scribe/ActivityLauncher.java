package com.obbelix.app.scribe;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

public class ActivityLauncher extends android.support.v7.a.f {
	private ContactsFragment contactsFragment;
	private Menu menu;
	private CallLogFragment callogFragment;
	private KeypadFragment dialerFragment;
	private DrawerLayout drawerLayout;
	private BroadcastReceiver refreshReceiver = new LauncherReceiver(this);
	private android.support.v4.app.a drawerToggle;
	private CallLogObserver contactsObserver;
	SharedPreferences launcherPrefs;
	SharedPreferences callogPrefs;
	SharedPreferences contactsPrefs;

	private void initFragments(Bundle bundle) {
		dialerFragment = new KeypadFragment();
		contactsFragment = new ContactsFragment();
		callogFragment = new CallLogFragment();

		if (bundle == null) {
			android.support.v4.app.al transaction = f().a();

			switch (launcherPrefs.getInt("curr_fragment", 1)) {
				case 1:
					transaction.a(R.id.fragContainer, dialerFragment);
					break;
				case 2:
					transaction.a(R.id.fragContainer, callogFragment);
					break;
				case 3:
					transaction.a(R.id.fragContainer, contactsFragment);
					break;
			}
			getActionBar().setTitle(getFragmentTitle());
			transaction.a();
		} else {
			if (launcherPrefs.getBoolean("is_drawer_opened", false)) {
				getActionBar().setTitle(getResources().getString(R.string.drawer_title));
			} else {
				getActionBar().setTitle(getFragmentTitle());
			}
		}
	}

	@SuppressLint({ "NewApi" })
	private void applyStatusBarStyle() {
		Window window = getWindow();
		window.addFlags(-2147483648);
		window.clearFlags(67108864);
		window.setStatusBarColor(getResources().getColor(17170444));
	}

	private void handleCallLogIntent() {
		Intent i = getIntent();
		String intentAction = null;

		if (i != null) {
			intentAction = i.getAction();
		}
		if (intentAction != null && intentAction.equals("open_frag_callog")) {
			if (launcherPrefs.getInt("curr_fragment", 1) != 2) {
				android.support.v4.app.al transaction = f().a();
				transaction.b(R.id.fragContainer, callogFragment);
				getIntent().setAction(null);
				transaction.a();
				SharedPreferences.Editor editor = launcherPrefs.edit();
				editor.putInt("curr_fragment", 2);
				editor.commit();
				getActionBar().setTitle(getResources().getString(R.string.frag_title_callog));
			} else {
				android.support.v4.a.p.a(this).a(new Intent("scroll_to_playing_pos"));
			}
		}
	}

	private void setupDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		drawerLayout.a(R.drawable.drawer_im_shadow, 8388611);
		drawerLayout.setScrimColor(getResources().getColor(R.color.drawer_scrim));
		drawerToggle = new DrawerToggle(this, this, drawerLayout, R.drawable.drawer_im_toggle, 0, 0);
		drawerLayout.setDrawerListener(drawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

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

	final void showCurrentFragment() {
		android.support.v4.app.al transaction = f().a();
		switch (launcherPrefs.getInt("curr_fragment", 1)) {
			case 1:
				transaction.b(R.id.fragContainer, dialerFragment);
				transaction.a(dialerFragment);
				transaction.b(dialerFragment);
				break;
			case 2:
				transaction.b(R.id.fragContainer, callogFragment);
				transaction.a(callogFragment);
				transaction.b(callogFragment);
				break;
			case 3:
				transaction.b(R.id.fragContainer, contactsFragment);
				transaction.a(contactsFragment);
				transaction.b(contactsFragment);
		}
		transaction.b();
	}

	public void onBackPressed() {
		if (drawerLayout.f(8388611)) {
			drawerLayout.e(8388611);
		} else {
			super.onBackPressed();
		}
	}

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		drawerToggle.a(config);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= 21) {
			applyStatusBarStyle();
		}

		android.support.v4.a.p.a(this).a(refreshReceiver, new IntentFilter("refresh_fragment"));
		launcherPrefs = getSharedPreferences("launcher_prefs", 0);
		callogPrefs = getSharedPreferences("callog_prefs", 0);
		contactsPrefs = getSharedPreferences("contacts_prefs", 0);

		if (launcherPrefs.getBoolean("is_first_launch", true)) {
			ClassBackupRestore backupRestore = new ClassBackupRestore(this);
			if (backupRestore.restoreDatabase()) {
				backupRestore.restoreCallLogs();
			}
			SharedPreferences.Editor editor = launcherPrefs.edit();
			editor.putBoolean("is_first_launch", false);
			if (Build.VERSION.SDK_INT >= 21) {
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
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
		setContentView(R.layout.activity_launcher);
		setupDrawer();
		initFragments(savedInstanceState);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_actionbar, menu);
		this.menu = menu;
		updateMenuIcons();
		return true;
	}

	protected void onDestroy() {
		ContentResolver cr = getContentResolver();
		if (cr != null) {
			cr.unregisterContentObserver(contactsObserver);
		}
		android.support.v4.a.p localBroadcastManager = android.support.v4.a.p.a(this);
		if (localBroadcastManager != null) {
			localBroadcastManager.a(refreshReceiver);
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == 82) {
			if (!drawerLayout.f(8388611)) {
				drawerLayout.d(8388611);
			} else {
				drawerLayout.e(8388611);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (drawerToggle.a(item)) {
			return true;
		}

		boolean defaultReturn = true;
		int clickedID = item.getItemId();
		android.support.v4.app.al transaction = f().a();
		SharedPreferences.Editor editor = launcherPrefs.edit();

		if (clickedID == R.id.action_key_pad) {
			editor.putInt("curr_fragment", 1);
			transaction.b(R.id.fragContainer, dialerFragment);
		}
		if (clickedID == R.id.action_callog) {
			editor.putInt("curr_fragment", 2);
			transaction.b(R.id.fragContainer, callogFragment);
		}
		if (clickedID == R.id.action_contacts) {
			editor.putInt("curr_fragment", 3);
			transaction.b(R.id.fragContainer, contactsFragment);
		}
		editor.commit();
		transaction.a();
		updateMenuIcons();
		if (launcherPrefs.getBoolean("is_drawer_opened", false)) {
			drawerLayout.e(8388611);
		}
		getActionBar().setTitle(getFragmentTitle());
		defaultReturn = super.onOptionsItemSelected(item);
		return defaultReturn;
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.a();
	}

	protected void onResume() {
		if (callogPrefs.getBoolean("is_playing", false)) {
			handleCallLogIntent();
		}
		super.onResume();
	}
}
