/*
 * Notification listener whose binding and unbinding copy the notification-access state into
 * "launcher_prefs". Binding marks access as checked and turns the custom caller screen on, while
 * unbinding marks it as unchecked and turns the screen off. Both raise "is_notif_access_changed",
 * which FragmentDrawer.onResume clears after redrawing its caller-screen label.
 */
package com.obbelix.app.scribe;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotificationReceiverService extends NotificationListenerService {
    private SharedPreferences launcherPrefs;

    @Override
    public IBinder onBind(Intent i) {
        // Preferences are loaded in onCreate, which the service lifecycle runs before onBind. The
        // guard skips the write only if the field was never set.
        if (launcherPrefs != null) {
            SharedPreferences.Editor edit = launcherPrefs.edit();
            edit.putBoolean("is_notif_access_checked", true);
            edit.putBoolean("is_notif_access_changed", true);
            edit.putBoolean("is_custom_screen", true);
            edit.commit();
        }

        // The superclass binder is still returned; this override only adds the preference writes.
        return super.onBind(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (launcherPrefs == null) {
            launcherPrefs = getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);
        }
    }

    @Override
    public boolean onUnbind(Intent i) {
        if (launcherPrefs != null) {
            SharedPreferences.Editor edit = launcherPrefs.edit();
            edit.putBoolean("is_notif_access_checked", false);
            edit.putBoolean("is_notif_access_changed", true);
            edit.putBoolean("is_custom_screen", false);
            edit.commit();
        }

        return super.onUnbind(i);
    }
}
