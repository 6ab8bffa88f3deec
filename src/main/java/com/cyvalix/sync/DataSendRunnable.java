/*
 * Runs one round of pushing locally changed entries to the sync server, then reposts itself on the
 * service's handler for 180 seconds later. It broadcasts progress true, checks connectivity, reads
 * last_sync and userId from the service preferences, and packs every entry modified after
 * last_sync into a type-2 JSON request for the service's SyncClient. The progress-false broadcast
 * and the repost run whether the device was offline, had no changes, or threw.
 */
package com.cyvalix.sync;

import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.cyvalix.WeekPlanApp;
import com.cyvalix.db.TodoStore;
import com.cyvalix.ui.ConnectivityChecker;

import org.json.JSONArray;
import org.json.JSONObject;

class DataSendRunnable implements Runnable {

	final SyncService service;

	DataSendRunnable(SyncService service) {
		this.service = service;

	}

	public void run() {

		// Receivers of this action get progress true here and progress false at the end of the
		// round.
		Intent startIntent = new Intent( "com.cyvalix.update");
		startIntent.putExtra( "progress",
				true);
		service.sendBroadcast( startIntent);

		Log.v( "weekplan", "SEND DATA");
		if (!ConnectivityChecker.isNetworkAvailable( service.getApplicationContext())) {
			// offline: skip this round and reschedule below

		} else {

			TodoStore database = null;
			Cursor cursor = null;
			try {
				database = new TodoStore( service.getApplicationContext());
				database.open();
				// A missing last_sync reads as 0 and is sent as the lower bound for changed
				// entries.
				long lastsync = service.prefs.getLong( "last_sync", 0);
				int userId = service.prefs.getInt( "userId", 0);
				JSONObject request = new JSONObject();
				request.put( "rtime", WeekPlanApp.nowSeconds());
				request.put( "rtype", 2);
				request.put( "uid", userId);
				request.put( "lastsync", lastsync);
				cursor = database.getEntriesModifiedAfter( lastsync);
				Log.v( "Service", "Received");
				// With no changed rows the request carries neither hasdata nor data, whereas
				// SyncTask sends hasdata false.
				if (cursor.getCount() > 0) {
					Log.v( "", "New Data");
					JSONArray array = new JSONArray();
					request.put( "hasdata", true);
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						int localId = cursor.getInt( cursor.getColumnIndex( "_id"));
						String date = cursor.getString( cursor.getColumnIndex( "date"));
						String desc = cursor.getString( cursor.getColumnIndex( "desc"));
						String time = cursor.getString( cursor.getColumnIndex( "time"));
						int active = cursor.getInt( cursor.getColumnIndex( "active"));
						int deleted = cursor.getInt( cursor.getColumnIndex( "deleted"));
						int timeset = cursor.getInt( cursor.getColumnIndex( "time_set"));
						long created = cursor.getLong( cursor.getColumnIndex( "created"));
						long modified = cursor.getLong( cursor.getColumnIndex( "modified"));
						JSONObject rowData = new JSONObject();
						rowData.put( "date", date);
						rowData.put( "time", time);
						rowData.put( "timeset", timeset);
						rowData.put( "desc", desc);
						rowData.put( "modified", modified);
						rowData.put( "created", created);
						rowData.put( "deleted", deleted);
						rowData.put( "active", active);
						rowData.put( "localId", localId);
						array.put( rowData);
						cursor.moveToNext();
					}

					request.put( "data", array);
				} else {
					Log.v( "", "No Data");
				}

				// SyncClient parses the reply as a sync response (type 2); the 1 or 0 it returns
				// is not used here.
				if (service.syncClient != null) {

					service.syncClient.sendRequest( request.toString(), 2);

				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.v( "Ex", "Send Data" + e.getMessage());
			} finally {
				// The cursor is closed before the store, and each is closed only if it was
				// created, so a failure in open still releases what exists.
				if (cursor != null) {
					cursor.close();
				}
				if (database != null) {
					database.close();

				}
			}
		}
		// Reposting this same runnable keeps the loop going; 180 * 1000 ms is three minutes.
		service.handler.postDelayed( this, 180 * 1000);
		Intent intent = new Intent( "com.cyvalix.update");
		intent.putExtra( "progress",
				false);
		service.sendBroadcast( intent);

	}
}
