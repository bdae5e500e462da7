/*
 * Closes the dialog it is attached to by cancelling it, whichever button was pressed.
 */
package com.obbelix.app.scribe;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
	
	final FragmentDrawer drawer;
	
	CancelDialogClickListener(FragmentDrawer drawer) {
		this.drawer = drawer;
	}

	@Override
	public void onClick(DialogInterface di, int which) {
		di.cancel();
	}
}
