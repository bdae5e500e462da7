/*
 * Posted 500 ms after the answer-and-record button by CustomScreenClickListener; stops the custom
 * call screen service.
 */
package com.obbelix.app.scribe;

class StopServiceAfterRecord implements Runnable {
	final CustomScreenClickListener listener;
	
	StopServiceAfterRecord(CustomScreenClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		this.listener.screen.stopSelf();
	}
}
