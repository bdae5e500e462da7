package com.obbelix.app.scribe;

/**
 * Waits for one second on its own thread and then posts a CallLogUpdater to the launcher's UI
 * thread.
 */
class CallLogSyncThread extends Thread {
    final CallLogObserver owner;

    //this thread sleeps for 1 second before the Call Log entries are updated on the UI thread
    CallLogSyncThread(CallLogObserver callLogObserver) {
        owner = callLogObserver;
    }

    public void run() {
        try {
            // An interrupt ends the wait early, and the update is still posted.
            Thread.sleep(1000); //sleep for 1 second
        } catch (InterruptedException e) {
        }
        owner.launcher.runOnUiThread(new CallLogUpdater(this));
    }
}
