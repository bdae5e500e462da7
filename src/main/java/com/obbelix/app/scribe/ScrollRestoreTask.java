/*
 * Delayed job that places the given row 1 px below the top of the call log list, used to return to
 * the playing recording.
 */
package com.obbelix.app.scribe;

class ScrollRestoreTask implements Runnable {

    final CallLogFragment fragment;
    private final int pos;

    ScrollRestoreTask(CallLogFragment fragment, int pos) {
        this.pos = pos;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.callLogList != null) {
            fragment.callLogList.setSelectionFromTop(pos,1);
        }
    }

}
