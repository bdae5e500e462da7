/*
 * Dialog button handler that sends the user to the system notification-listener settings screen,
 * where access can be granted; which button fired is ignored.
 */
package com.obbelix.app.scribe;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class NotificationSettingsClickListener implements DialogInterface.OnClickListener {
	
	final FragmentDrawer drawer;
	
	NotificationSettingsClickListener(FragmentDrawer drawer) {
		this.drawer = drawer;
	}
	
	@Override
	public void onClick(DialogInterface di, int which) {
		drawer.startActivity( new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS) );
	}
}
