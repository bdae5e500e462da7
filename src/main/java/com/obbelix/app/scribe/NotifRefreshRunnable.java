/*
 * Runs on the service's timer handler and calls stopRecording(true) on the service.
 */
package com.obbelix.app.scribe;

class NotifRefreshRunnable implements Runnable {
	final NotifRefreshTask task;
	
	NotifRefreshRunnable(NotifRefreshTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
    	this.task.service.stopRecording(true);
	}
}
