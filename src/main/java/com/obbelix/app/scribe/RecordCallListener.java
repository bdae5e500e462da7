/*
 * Handles a contact row's record button. It hides the row's menu, then dials the single number or
 * shows a picker backed by RecordNumberDialogListener. The call prefs mark the call as recorded
 * and outgoing, and a contact with no numbers gets no call. Unlike the call button, it leaves the
 * stored menu selection in contacts_prefs unchanged.
 */
package com.obbelix.app.scribe;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

class RecordCallListener implements View.OnClickListener {
	private final ContactsViewHolder holder;
	private final int contactId;
	final ContactsCursorAdapter adapter;
	
	RecordCallListener(ContactsCursorAdapter adapter, ContactsViewHolder holder, int contactId) {
		this.adapter = adapter;
		this.holder = holder;
		this.contactId = contactId;
	}

	@Override
	public void onClick(View v) {
		//contact photo menu automation
		adapter.hideMenu(holder.backLayout);
		//end contact photo menu automation
		ContactLookup lookup = new ContactLookup(adapter.context);
		String[] numbers = lookup.getContactPhoneNumbers(contactId);
		if(numbers.length == 1) {
			SharedPreferences.Editor editor = adapter.callPrefs.edit();
			editor.putBoolean("is_recorded", true);
			editor.putBoolean("is_incoming_type", false);
			editor.commit();
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numbers[0]));
			adapter.context.startActivity(callIntent);
		} else if (numbers.length > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
			builder.setTitle("Select Number").setItems(numbers, new RecordNumberDialogListener(this, numbers));
			builder.create().show();
		}
	}

}
