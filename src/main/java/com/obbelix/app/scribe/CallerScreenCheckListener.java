/*
 * Keeps the stored custom-caller-screen flag and its description text in step with the drawer's
 * checkbox. On Lollipop and later, checking only sticks if notification access was already
 * recorded; otherwise the box is reverted.
 */
package com.obbelix.app.scribe;

import android.content.SharedPreferences;
import android.os.Build;
import android.widget.CompoundButton;

class CallerScreenCheckListener implements CompoundButton.OnCheckedChangeListener  {
	
	final FragmentDrawer drawer;
	
	CallerScreenCheckListener(FragmentDrawer drawer) {
		this.drawer = drawer;
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		if(isChecked) {
			SharedPreferences.Editor prefEd = drawer.launcherPrefs.edit();
			// Before Lollipop no notification access is needed, so checking always enables the
			// custom screen.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				prefEd.putBoolean("is_custom_screen", true);
				drawer.callerScreenDesc.setText(drawer.getActivity().getResources().getString(R.string.drawer_item_desc_caller_screen_on));
			} else {
				if(drawer.launcherPrefs.getBoolean("is_notif_access_checked", false))  {
					prefEd.putBoolean("is_custom_screen", true);
					drawer.callerScreenDesc.setText(drawer.getActivity().getResources().getString(R.string.drawer_item_desc_caller_screen_on));
				} else {
					prefEd.putBoolean("is_custom_screen", false);
					drawer.callerScreenDesc.setText(drawer.getActivity().getResources().getString(R.string.drawer_item_desc_caller_screen_off));
					// Unchecking here re-enters this listener with isChecked false, which commits
					// the same false value and off text.
					drawer.callerScreenCheckBox.setChecked(false);
				}
			}
			// commit() writes synchronously, so the stored flag is updated before this method
			// returns.
			prefEd.commit();
		} else {
			SharedPreferences.Editor prefEd = drawer.launcherPrefs.edit();
			prefEd.putBoolean("is_custom_screen", false);
			prefEd.commit();
			drawer.callerScreenDesc.setText(drawer.getActivity().getResources().getString(R.string.drawer_item_desc_caller_screen_off));
		}
	}
}
