/*
 * Shows a short sync-success toast through the task's activity; SyncTask posts it only when the
 * server response equals 1.
 */
package com.cyvalix.activity;

import android.widget.Toast;

import com.cyvalix.R;

class SyncSuccessRunnable implements Runnable {

    final SyncTask task;

    SyncSuccessRunnable(final SyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(task.activity.getApplicationContext(),
                task.activity.getString(R.string.sync_successfull),
                Toast.LENGTH_SHORT).show();
    }
}
