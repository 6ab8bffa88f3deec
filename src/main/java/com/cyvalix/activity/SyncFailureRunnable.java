/*
 * Shows a short "failed" toast through the sync task's activity; SyncTask posts it for any
 * response other than 1.
 */
package com.cyvalix.activity;

import android.widget.Toast;

import com.cyvalix.R;

class SyncFailureRunnable implements Runnable {

    final SyncTask task;

    SyncFailureRunnable(final SyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(task.activity.getApplicationContext(),
                task.activity.getString(R.string.failed),
                Toast.LENGTH_SHORT).show();
    }
}
