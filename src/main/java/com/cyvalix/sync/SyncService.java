/*
 * Drives periodic syncing: each start command posts SyncStarter on the handler for 180 seconds
 * later, and SyncTask reposts it when finished. The preferences, handler, client and task are
 * package-visible so the runnables and task here share them, and onCreate must set them up before
 * any of those run.
 */
package com.cyvalix.sync;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class SyncService extends Service {

	SharedPreferences prefs;
	Handler handler;
	SyncTask syncTask;
	SyncClient syncClient;
	Runnable syncRunnable = new SyncStarter( this);

	private Runnable sendRunnable = new DataSendRunnable( this);

	private void scheduleSync() {

		handler.postDelayed( syncRunnable, 180 * 1000);
	}

	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences( this.getApplicationContext());
		// Built on the thread that runs onCreate, so posted runnables run on that thread's looper.
		handler = new Handler();
		syncClient = new SyncClient( getApplicationContext());
	}

	@Override
	public void onDestroy() {

		Log.v( "", "Service stoped");
		// Drops the pending sync and cancels a running one, so nothing runs after the service is
		// gone.
		handler.removeCallbacks( syncRunnable);
		if (syncTask != null) {
			syncTask.cancel( true);
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart( intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		scheduleSync();
		Log.v( "", "Service started");
		return super.onStartCommand( intent, flags, startId);
	}

}
