/*
 * Passes every broadcast it receives, whatever its action or extras, to showCurrentFragment on the
 * ActivityLauncher given at construction.
 */
package com.obbelix.app.scribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LauncherReceiver extends BroadcastReceiver {

    final ActivityLauncher launcher;

    LauncherReceiver(ActivityLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onReceive(Context context, Intent i) {
        launcher.showCurrentFragment();
    }

}
