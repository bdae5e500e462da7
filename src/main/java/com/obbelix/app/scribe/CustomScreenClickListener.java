/*
 * Handles the buttons of a custom incoming-call screen: answer, answer with recording, reject and
 * mute, each matched by its theme resource id. Both answer buttons store is_recorded, invoke
 * CallEnder with true and stop the screen service 500 ms later. Reject invokes CallEnder with
 * false and stops the service at once. Mute silences the ringer, sets was_muted and disables the
 * button.
 */
package com.obbelix.app.scribe;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;

class CustomScreenClickListener implements View.OnClickListener {
	final ServiceCustomScreen screen;
	
	CustomScreenClickListener(ServiceCustomScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void onClick(View v) {
		SharedPreferences.Editor editor = this.screen.callPrefs.edit();
		if(v.getId() == this.screen.resourceHelper.getThemeResourceId(R.id.btnAns, "id")) { //answer and record off
			editor.putBoolean("is_recorded", false);
			editor.commit();
			new CallEnder(this.screen, true);
			Handler handler = new Handler();
			handler.postDelayed(new StopServiceAfterAnswer(this), 500);
		} else if (v.getId() == this.screen.resourceHelper.getThemeResourceId(R.id.btnRec, "id")) { //answer and record on
			editor.putBoolean("is_recorded", true);
			editor.commit();
			new CallEnder(this.screen, true);
			Handler handler = new Handler();
			handler.postDelayed(new StopServiceAfterRecord(this), 500);
		} else if (v.getId() == this.screen.resourceHelper.getThemeResourceId(R.id.btnRej, "id")) { //reject
			new CallEnder(screen, false);
			this.screen.stopSelf();
		} else if (v.getId() == this.screen.resourceHelper.getThemeResourceId(R.id.bMute, "id")) {
			editor.putBoolean("was_muted", true);
			editor.commit();
			this.screen.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			v.setEnabled(false);
		}
	}
}
