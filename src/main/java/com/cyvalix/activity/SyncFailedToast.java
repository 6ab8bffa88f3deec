/*
 * Runnable that shows a short failure toast using the sync task's activity. It is queued by
 * SyncTask2 when a sync does not return 1.
 */
package com.cyvalix.activity;

import android.widget.Toast;

import com.cyvalix.R;

class SyncFailedToast implements Runnable {
	final SyncTask2 task;

	SyncFailedToast(SyncTask2 task) {
		this.task = task;
	}

	public void run() {
		Toast.makeText(task.activity.getApplicationContext(),
				task.activity.getString(R.string.failed),Toast.LENGTH_SHORT).show();
	}
}
