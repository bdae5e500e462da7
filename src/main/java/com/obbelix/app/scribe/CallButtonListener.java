/*
 * Handles a tap on a contact row's call button. It slides the row's menu away, clears the stored
 * menu selection, then looks up the contact's phone numbers. With one number it dials at once;
 * with several it shows a picker whose choice NumberDialogListener dials.
 */
package com.obbelix.app.scribe;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

class CallButtonListener implements View.OnClickListener {
	final ContactsCursorAdapter adapter;
	private final ContactsViewHolder holder;
	private final int contactId;
	
	CallButtonListener(ContactsCursorAdapter adapter, ContactsViewHolder holder, int contactId) {
		this.adapter = adapter;
		this.holder = holder;
		this.contactId = contactId;
	}

	@Override
	public void onClick(View v) {
		//contact photo menu automation
		adapter.hideMenu(holder.backLayout);
		// Both positions go to -1, so on the next bind getView keeps every back layout GONE, since
		// no row position equals -1.
		SharedPreferences.Editor editor = adapter.contactsPrefs.edit();
		editor.putInt("contacts_selected_position_prev", -1);
		editor.putInt("contacts_selected_position_curr", -1);
		editor.commit();
		//end contact photo menu automation
		ContactLookup lookup = new ContactLookup(adapter.context);
		String[] numbers = lookup.getContactPhoneNumbers(contactId);
		// With zero numbers neither branch runs, so the tap only closes the menu. The flags
		// written here match what NumberDialogListener writes for a picked number: an outgoing
		// call that is not recorded.
		if(numbers.length == 1) {
			SharedPreferences.Editor callEditor = adapter.callPrefs.edit();
			callEditor.putBoolean("is_recorded", false);
			callEditor.putBoolean("is_incoming_type", false);
			callEditor.commit();
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numbers[0]));
			adapter.context.startActivity(callIntent);
		} else if (numbers.length > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
			builder.setTitle("Select Number").setItems(numbers, new NumberDialogListener(this, numbers));
			builder.create().show();
		}
	}
}
