/*
 * Starts ServiceNotif with "is_record_call" set to true, whatever the broadcast carries. If the
 * service is already running, the intent reaches its onStartCommand instead of creating a new
 * instance.
 */
package com.obbelix.app.scribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverRecStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final Intent notificationServiceIntent = new Intent(context, ServiceNotif.class);
        notificationServiceIntent.putExtra("is_record_call", true);
        context.startService(notificationServiceIntent);
    }
}
