/*
 * Asks the service to stop unless a call is active, swallowing any exception thrown.
 */
package com.obbelix.app.scribe;

class InCallPollRunnable implements Runnable {
	final InCallPollTask task;
	
	InCallPollRunnable(InCallPollTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		try {
			this.task.service.stopIfNotInCall();
		} catch(Exception e) {}
	}
}
