/*
 * Timer callback that posts a NotifRefreshRunnable to timerHandler, so the service work runs on
 * that handler's thread rather than on the timer's.
 */
package com.obbelix.app.scribe;

import java.util.TimerTask;

class NotifRefreshTask extends TimerTask {
	final ServiceNotif service;
	
	NotifRefreshTask(ServiceNotif service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		this.service.timerHandler.post(new NotifRefreshRunnable(this));
	}
}
