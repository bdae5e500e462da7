/*
 * Delayed job from CallLogReceiver that smoothly scrolls the fragment's list to a clicked row,
 * reaching the list through the receiver.
 */
package com.obbelix.app.scribe;

class SmoothScrollTask implements Runnable {

    private final int position;
    final CallLogReceiver receiver;

    SmoothScrollTask(CallLogReceiver receiver,int position){
        this.receiver = receiver;
        this.position = position;

    }


    @Override
    public void run() {
        receiver.fragment.callLogList.smoothScrollToPosition(position);

    }
}
