/*
 * Runnable that ContactsReceiver posts with a delay; when it runs, it smooth-scrolls the
 * fragment's list to the stored position, reaching the list through the receiver's fragment field.
 */
package com.obbelix.app.scribe;

class ScrollToPositionTask implements Runnable {

    private final int position;
    final ContactsReceiver receiver;

    ScrollToPositionTask(ContactsReceiver receiver, int position) {
        this.receiver = receiver;
        this.position = position;
    }

    @Override
    public void run() {
        receiver.fragment.listView.smoothScrollToPosition(position);
    }

}
