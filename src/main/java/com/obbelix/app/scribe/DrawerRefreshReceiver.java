/*
 * Ignores the received intent's contents and calls the drawer's onExtrasLoaded for every broadcast
 * delivered to it.
 */
package com.obbelix.app.scribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DrawerRefreshReceiver extends BroadcastReceiver {
	
	final FragmentDrawer drawer;
	
	DrawerRefreshReceiver(FragmentDrawer drawer) {
		this.drawer = drawer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {		
		drawer.onExtrasLoaded();
	}
}
