/*
 * On any change notification it clears pending and starts a CallLogSyncThread, passing itself,
 * which gives the thread its launcher and pending fields.
 */
package com.obbelix.app.scribe;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Starts a call-log sync thread on each contacts change.
 */
public class CallLogObserver extends ContentObserver {
	boolean pending;
	final ActivityLauncher launcher;
	
	public CallLogObserver(ActivityLauncher launcher, Handler handler) {
		super(handler);
		this.launcher = launcher;
	}

	@Override
    public void onChange(boolean selfChange) {
		pending = false;
		new CallLogSyncThread(this).start();
        super.onChange(selfChange);
    }
}
