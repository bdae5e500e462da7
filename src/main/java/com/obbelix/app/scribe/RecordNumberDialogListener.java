package com.obbelix.app.scribe;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Dials the picked number with recording turned on.
 */
class RecordNumberDialogListener implements DialogInterface.OnClickListener {
	private final String[] numbers;
	final RecordCallListener owner;
	
	RecordNumberDialogListener(RecordCallListener owner, String[] numbers) {
		this.numbers = numbers;
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		SharedPreferences.Editor editor1 = owner.adapter.callPrefs.edit();
		editor1.putBoolean("is_recorded", true);
		editor1.putBoolean("is_incoming_type", false);
		editor1.commit();
		// arg1 indexes into numbers, the same array shown in the dialog.
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numbers[arg1]));
		owner.adapter.context.startActivity(callIntent);
	}
}
