package com.obbelix.app.scribe;

import java.util.TimerTask;

/**
 * Timer tick that moves the in-call check onto the service handler.
 */
class NotifUpdateTask extends TimerTask {
	final ServiceNotif service;
	
	NotifUpdateTask(ServiceNotif service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		this.service.handler.post(new NotifUpdateRunnable(this));
	}
}
