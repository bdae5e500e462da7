/*
 * Ends the current phone call as a side effect of construction, by one of three routes. With
 * useMediaKey on API 21 or later, a headset-hook key release goes to the active telecom media
 * session, reached through the NotificationReceiverService listener. On older versions the same
 * key event is sent as an ordered media-button broadcast. Without useMediaKey, reflection calls
 * endCall on the telephony manager's hidden internal object, and the ServiceNotif service is then
 * stopped.
 */
package com.obbelix.app.scribe;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.lang.reflect.Method;
import java.util.List;

//This class ends the current call
public class CallEnder {
    public CallEnder(Context context, boolean useMediaKey) {
        //Telecom media key end call procedure
        if (useMediaKey) {
            // MediaSessionManager only exists from API 21 (Lollipop), so older devices take the
            // broadcast route.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                sendMediaKeyToTelecom(context);
            else {
                Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_HEADSETHOOK);
                i.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                // Only receivers holding the CALL_PRIVILEGED permission are delivered this
                // broadcast.
                context.sendOrderedBroadcast(i, "android.permission.CALL_PRIVILEGED");
            }
        } else {  //end call through the telephony service
            endCallViaTelephony(context);
            context.stopService(new Intent(context, ServiceNotif.class));
        }
    }

    //legacy end call through the internal ITelephony object
    private boolean endCallViaTelephony(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            // getITelephony is not public, so access must be forced before invoking it.
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm); // Get the internal ITelephony object
            c = Class.forName(telephonyService.getClass().getName()); // Get its class
            m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
            m.invoke(telephonyService); // Invoke it
        } catch (Exception e) {
            // Any failure, such as a missing method or refused access, is reported as false
            // instead of being thrown.
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void sendMediaKeyToTelecom(Context context) {
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
        try {
            // getActiveSessions throws SecurityException unless this listener component has
            // notification access; that case is only logged below.
            List<android.media.session.MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(context.getApplicationContext(), NotificationReceiverService.class));
            for (android.media.session.MediaController controller : controllers) {
                if ("com.android.server.telecom".equals(controller.getPackageName())) {
                    //send the headset hook key to the first telecom session
                    controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
