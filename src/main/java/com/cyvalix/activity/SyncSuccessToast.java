/*
 * Runnable that shows a short success toast using the sync task's activity. It is queued by
 * SyncTask2 when a sync returns 1.
 */
package com.cyvalix.activity;

import android.widget.Toast;

import com.cyvalix.R;

class SyncSuccessToast implements Runnable {
	final SyncTask2 task;

	SyncSuccessToast(SyncTask2 task) {
		this.task = task;
	}

	public void run() {
		Toast.makeText(task.activity.getApplicationContext(),
				task.activity.getString(R.string.sync_successfull),Toast.LENGTH_SHORT).show();
	}
}
