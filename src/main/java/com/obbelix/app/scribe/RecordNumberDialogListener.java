/*
 * Dials the number picked in RecordCallListener's dialog. Before the call intent starts, it
 * commits is_recorded true and is_incoming_type false to the call prefs, so the call is already
 * marked for recording.
 */
package com.obbelix.app.scribe;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

class RecordNumberDialogListener implements DialogInterface.OnClickListener {
	private final String[] numbers;
	final RecordCallListener owner;
	
	RecordNumberDialogListener(RecordCallListener owner, String[] numbers) {
		this.numbers = numbers;
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = owner.adapter.callPrefs.edit();
		editor.putBoolean("is_recorded", true);
		editor.putBoolean("is_incoming_type", false);
		editor.commit();
		// which indexes into numbers, the same array shown in the dialog.
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numbers[which]));
		owner.adapter.context.startActivity(callIntent);
	}
}
