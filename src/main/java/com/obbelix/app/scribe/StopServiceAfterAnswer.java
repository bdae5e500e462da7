/*
 * Posted 500 ms after the plain answer button by CustomScreenClickListener; stops the custom call
 * screen service.
 */
package com.obbelix.app.scribe;

class StopServiceAfterAnswer implements Runnable {
	final CustomScreenClickListener listener;
	
	StopServiceAfterAnswer(CustomScreenClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		this.listener.screen.stopSelf();
	}
}
