/*
 * Handles phone-state broadcasts by the "state" extra and drives the call services from it,
 * tracking in "curr_call_prefs" whether a call is active. Ringing starts ServiceCustomScreen with
 * the caller's number when the custom screen is on and no call is active. Off-hook on an incoming
 * call starts ServiceNotif and removes the custom screen. Idle clears the in-call flag, restores
 * the saved ringer mode if "was_muted" is set, stops both services and starts ServiceCallEnded.
 */
package com.obbelix.app.scribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class ReceiverInCall extends BroadcastReceiver {
    private SharedPreferences callPrefs;
    private SharedPreferences launcherPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.callPrefs = context.getSharedPreferences("curr_call_prefs", Context.MODE_PRIVATE);
        this.launcherPrefs = context.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);

        if (intent.getExtras() != null) {
            final String state = intent.getExtras().getString("state");
            // Both flags are snapshots read before any write below; the off-hook branch rereads
            // "is_in_call" from the preferences instead.
            final boolean isCustomScreen = this.launcherPrefs.getBoolean("is_custom_screen", false);
            final boolean isInCall = this.callPrefs.getBoolean("is_in_call", false);

            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (!isInCall && isCustomScreen) {
                    final Intent callScreenServiceIntent = new Intent(context, ServiceCustomScreen.class);
                    callScreenServiceIntent.putExtra("incomingnumber", intent.getStringExtra("incoming_number"));
                    context.startService(callScreenServiceIntent);
                }
            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                SharedPreferences.Editor edit = this.callPrefs.edit();
                edit.putBoolean("is_in_call", false);
                edit.commit();

                // The ringer mode was saved by ServiceCustomScreen.onCreate; if it is missing,
                // normal mode is restored.
                if (this.callPrefs.getBoolean("was_muted", false)) {
                    ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(this.callPrefs.getInt("ringer_mode", AudioManager.RINGER_MODE_NORMAL));
                }

                context.stopService(new Intent(context, ServiceNotif.class));
                context.stopService(new Intent(context, ServiceCustomScreen.class));
                context.startService(new Intent(context, ServiceCallEnded.class));

            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // "is_incoming_type" defaults to true. ReceiverOutCall sets it to false before
                // dialing and has already started ServiceNotif itself, so off-hook after an
                // outgoing call skips this start.
                if (this.callPrefs.getBoolean("is_incoming_type", true) && !this.callPrefs.getBoolean("is_in_call", false)) {
                    final Intent notificationServiceIntent = new Intent(context, ServiceNotif.class);
                    notificationServiceIntent.putExtra("is_record_call", this.callPrefs.getBoolean("is_recorded", false));
                    context.startService(notificationServiceIntent);

                    context.stopService(new Intent(context, ServiceCustomScreen.class));
                }

                // Set on every off-hook, so a repeated off-hook during the same call does not
                // start the notification service again. The idle branch resets it.
                SharedPreferences.Editor edit = this.callPrefs.edit();
                edit.putBoolean("is_in_call", true);
                edit.commit();
            }
        }
    }
}
