package com.obbelix.app.scribe;

class NotifUpdateRunnable implements Runnable {
	final NotifUpdateTask task;
	
	NotifUpdateRunnable(NotifUpdateTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		// Exceptions are swallowed so a failed check does not crash the handler.
		try {
			this.task.service.stopIfNotInCall();
		} catch(Exception e) {}
	}
}
