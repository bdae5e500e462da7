/*
 * Timer callback that moves each poll onto the service's handler, because a TimerTask runs on the
 * timer's own thread.
 */
package com.obbelix.app.scribe;

import java.util.TimerTask;

class InCallPollTask extends TimerTask {
	final ServiceNotif service;
	
	InCallPollTask(ServiceNotif service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		this.service.handler.post(new InCallPollRunnable(this));
	}
}
