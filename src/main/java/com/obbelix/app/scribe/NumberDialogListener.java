package com.obbelix.app.scribe;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Dials the number picked from the list, as an unrecorded outgoing call.
 */
class NumberDialogListener implements DialogInterface.OnClickListener {
	private final String[] numbers;
	final CallButtonListener owner;
	
	NumberDialogListener(CallButtonListener owner, String[] numbers) {
		this.numbers = numbers;
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		SharedPreferences.Editor editor1 = owner.adapter.callPrefs.edit();
		editor1.putBoolean("is_recorded", false);
		editor1.putBoolean("is_incoming_type", false);
		editor1.commit();
		// arg1 is the index of the picked item in numbers.
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numbers[arg1]));
		owner.adapter.context.startActivity(callIntent);
	}
}
