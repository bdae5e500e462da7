/*
 * Keeps the action bar title and a saved "is_drawer_opened" flag in step with the navigation
 * drawer. Each drawer callback first runs the base toggle behaviour, then sets the title from the
 * launcher (a fixed drawer title when open, the current fragment's title when closed) and writes
 * the flag into the launcher's shared preferences.
 */
package com.obbelix.app.scribe;

import android.app.Activity;
import android.content.SharedPreferences;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {
	final ActivityLauncher launcher;

	DrawerToggle(ActivityLauncher activityLauncher, Activity activity,
			DrawerLayout layout, int appIcon, int drawerOpen,
			int drawerClose) {
		super(activity, layout, appIcon, drawerOpen, drawerClose);
		launcher = activityLauncher;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		launcher.getActionBar().setTitle(
				launcher.getResources().getString(R.string.drawer_title));

		// Remember that the drawer is open.
		SharedPreferences.Editor edit = launcher.launcherPrefs.edit();
		edit.putBoolean("is_drawer_opened", true);
		// commit() writes the flag to storage before returning, so the next read of the
		// preferences sees the new state.
		edit.commit();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		launcher.getActionBar().setTitle(launcher.getFragmentTitle());

		// Remember that the drawer is closed.
		SharedPreferences.Editor edit = launcher.launcherPrefs.edit();
		edit.putBoolean("is_drawer_opened", false);
		edit.commit();
	}
}
