/*
 * Routes taps on drawer menu rows: the folder browser and theme changer open for result with
 * request codes 0 and 1, and the caller-screen row toggles its checkbox.
 */
package com.obbelix.app.scribe;

import android.content.Intent;
import android.os.Build;
import android.view.View;

class DrawerMenuClickListener implements View.OnClickListener {
	
	final FragmentDrawer drawer;
	
	DrawerMenuClickListener(FragmentDrawer drawer) {
		this.drawer = drawer;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.rlMenuDirectory:
			drawer.startActivityForResult(new Intent(drawer.getActivity(), DrawerFolderBrowser.class), 0);
			break;
		case R.id.rlMenuCallerScreen:
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				drawer.callerScreenCheckBox.toggle();
				break;
			}
			boolean isNotifAccessChecked = drawer.launcherPrefs.getBoolean("is_notif_access_checked", false);
			// Unchecking never needs notification access, so a checked box always toggles; an
			// unchecked box toggles only once access is recorded.
			if(isNotifAccessChecked || drawer.callerScreenCheckBox.isChecked()) {
				drawer.callerScreenCheckBox.toggle();
				break;
			}
			drawer.showNotifAccessDialog();
			break;
		case R.id.rlMenuTheme:
			drawer.startActivityForResult(new Intent(drawer.getActivity(), DrawerThemeChanger.class), 1);
			break;
		default:
			break;
		}
	}
}
