/*
 * Dials the number picked in CallButtonListener's multi-number dialog, first marking the call as
 * outgoing and not recorded in the shared call prefs.
 */
package com.obbelix.app.scribe;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

class NumberDialogListener implements DialogInterface.OnClickListener {
	private final String[] numbers;
	final CallButtonListener owner;
	
	NumberDialogListener(CallButtonListener owner, String[] numbers) {
		this.numbers = numbers;
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = owner.adapter.callPrefs.edit();
		editor.putBoolean("is_recorded", false);
		editor.putBoolean("is_incoming_type", false);
		// commit writes synchronously, so the flags are stored before the call activity is
		// started.
		editor.commit();
		// which is the index of the picked item in numbers.
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numbers[which]));
		owner.adapter.context.startActivity(callIntent);
	}
}
