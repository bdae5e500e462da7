/*
 * Toggles a contact row's sliding menu on tap, after broadcasting remove_focus and hide_keyboard.
 * Opening moves the stored current position into prev and stores this row as current. It then
 * broadcasts hide_contact_menu_prev with the old position and shows the menu. Closing hides the
 * menu and resets both positions to -1.
 */
package com.obbelix.app.scribe;

import android.content.Intent;
import android.content.SharedPreferences;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;

class RowClickListener implements View.OnClickListener {
	private final ContactsViewHolder holder;
	private final int position;
	final ContactsCursorAdapter adapter;
	
	RowClickListener(ContactsCursorAdapter adapter, ContactsViewHolder holder, int position) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		//show/hide menu
		LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(new Intent("remove_focus"));
		LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(new Intent("hide_keyboard"));
		// GONE is set only when the hide animation finishes, so a tap during the slide-out still
		// counts as open and hides the menu again.
		if(holder.backLayout.getVisibility() == View.GONE) {
			SharedPreferences.Editor editor = adapter.contactsPrefs.edit();
			// Order matters: prev takes curr's value before curr is overwritten. With curr at 3,
			// tapping row 7 leaves prev 3 and curr 7.
			editor.putInt("contacts_selected_position_prev", adapter.contactsPrefs.getInt("contacts_selected_position_curr", -1));
			editor.putInt("contacts_selected_position_curr", position);
			editor.commit();
			Intent intent = new Intent("hide_contact_menu_prev");
			// The commit above has already stored prev, so this read returns the old current
			// position.
			intent.putExtra("position", adapter.contactsPrefs.getInt("contacts_selected_position_prev", -1));
			LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(intent);
			adapter.showMenu(holder.backLayout);
		} else {
			adapter.hideMenu(holder.backLayout);
			SharedPreferences.Editor editor = adapter.contactsPrefs.edit();
			editor.putInt("contacts_selected_position_prev", -1);
			editor.putInt("contacts_selected_position_curr", -1);
			editor.commit();
		}
		//end show/hide menu
	}
}
