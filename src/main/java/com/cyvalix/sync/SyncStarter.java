/*
 * Starts a fresh SyncTask, cancelling any earlier one first, so the service tracks one task.
 */
package com.cyvalix.sync;

class SyncStarter implements Runnable {

	final SyncService service;

	SyncStarter(SyncService service) {
		this.service = service;
	}

	public void run() {

		if (service.syncTask != null) {
			service.syncTask.cancel( true);
		}
		service.syncTask = new SyncTask( service);
		service.syncTask.execute();

	}
}
