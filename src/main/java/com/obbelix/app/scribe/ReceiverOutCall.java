/*
 * Handles an outgoing-call broadcast. Unless the dialed number ends in "#" or a call is already
 * active, it marks the call as outgoing in "curr_call_prefs" and starts ServiceNotif with the
 * stored "is_recorded" choice. The outgoing mark makes ReceiverInCall skip its own ServiceNotif
 * start at off-hook.
 */
package com.obbelix.app.scribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ReceiverOutCall extends BroadcastReceiver {
    private SharedPreferences callPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.callPrefs = context.getSharedPreferences("curr_call_prefs", Context.MODE_PRIVATE);
        final String outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        // Dialed codes that end in "#", such as "*123#", are not treated as calls.
        final boolean isSecretCode = outgoingNumber.endsWith("#");
        final boolean isInCall = this.callPrefs.getBoolean("is_in_call", false);

        if (!isSecretCode && !isInCall) {
            SharedPreferences.Editor edit = this.callPrefs.edit();
            edit.putBoolean("is_incoming_type", false);
            // The flag is committed before the service starts, so the later off-hook broadcast
            // already sees it.
            edit.commit();

            final Intent notificationServiceIntent = new Intent(context, ServiceNotif.class);
            notificationServiceIntent.putExtra("is_record_call", this.callPrefs.getBoolean("is_recorded", false));
            context.startService(notificationServiceIntent);
        }
    }
}
