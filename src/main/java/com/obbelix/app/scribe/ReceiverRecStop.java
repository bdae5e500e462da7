/*
 * Turns recording off by stopping ServiceNotif and then starting it again with "is_record_call"
 * set to false.
 */
package com.obbelix.app.scribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverRecStop extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stopping first means that, unless something is still bound to the service, the restart
        // goes through a fresh instance rather than only the running instance's onStartCommand.
        context.stopService(new Intent(context, ServiceNotif.class));

        final Intent notificationServiceIntent = new Intent(context, ServiceNotif.class);
        notificationServiceIntent.putExtra("is_record_call", false);
        context.startService(notificationServiceIntent);
    }
}
