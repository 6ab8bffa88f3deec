/*
 * Counts alarm broadcasts: each onReceive takes a partial wake lock, logs the running count, then
 * releases the lock.
 */
package com.cyvalix.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class SyncReceiver extends BroadcastReceiver {

	int received = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
		// Acquire the lock
		wl.acquire();
		// Logged before the increment, so the first broadcast logs 0.
		Log.v("ALARM:", "Received:" + received++);
		// Release the lock
		wl.release();
	}

}
