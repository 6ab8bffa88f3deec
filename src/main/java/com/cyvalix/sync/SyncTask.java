/*
 * Performs one sync round on a background thread: onPreExecute broadcasts progress true, runSync
 * sends every entry modified since last_sync as a type-2 request through the service's SyncClient,
 * and onPostExecute broadcasts progress false and reposts the service's sync runnable for three
 * minutes later. The result is SyncClient's 1 or 0, or 0 on any exception, and the repost happens
 * whatever that result is.
 */
package com.cyvalix.sync;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.cyvalix.WeekPlanApp;
import com.cyvalix.db.TodoStore;

import org.json.JSONArray;
import org.json.JSONObject;

class SyncTask extends AsyncTask<Void, Void, Integer> {

	final SyncService service;

	SyncTask(SyncService service) {
		super();
		this.service = service;
	}

	protected Integer doInBackground(Void... params) {
		return runSync( params);
	}

	protected void onPostExecute(Integer result) {
		onSyncFinished( result);
	}

	protected void onPreExecute() {
		Intent intent = new Intent( "com.cyvalix.update");
		intent.putExtra( "progress",
				true);
		service.sendBroadcast( intent);
	}

	protected Integer runSync(Void... params) {
		Integer ret = 0;
		TodoStore database = null;
		Cursor cursor = null;
		try {
			database = new TodoStore( service.getApplicationContext());
			database.open();
			long lastsync = service.prefs.getLong( "last_sync", 0);

			int userId = service.prefs.getInt( "userId", 0);
			JSONObject request = new JSONObject();
			request.put( "rtime", WeekPlanApp.nowSeconds());
			request.put( "rtype", 2);
			request.put( "uid", userId);
			request.put( "lastsync", lastsync);
			Log.v( "lastsync", ""
					+ lastsync);
			cursor = database.getEntriesModifiedAfter( lastsync);
			Log.v( "todo", ""
					+ cursor.getCount());
			if (cursor.getCount() > 0) {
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
					rowData.put( "active", active);
					rowData.put( "deleted", deleted);
					rowData.put( "localId", localId);
					array.put( rowData);
					cursor.moveToNext();
				}

				request.put( "data", array);
			} else {
				// An explicit hasdata false is sent when nothing changed, so the server always
				// receives the key.
				request.put( "hasdata", false);
			}

			if (service.syncClient != null) {
				// The result is what sendRequest returns: the parser's 1 or 0, or 0 for a non-200
				// status or failed request; a null client leaves 0.
				ret = service.syncClient.sendRequest( request.toString(), 2);

			}

		} catch (Exception e) {
			// sync failed, report 0
			ret = 0;
		} finally {
			// Closed in finally, so the cursor and store are released even when building or
			// sending the request throws.
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();

			}
		}

		return ret;
	}

	protected void onSyncFinished(Integer result) {
		Intent intent = new Intent( "com.cyvalix.update");
		intent.putExtra( "progress",
				false);
		service.sendBroadcast( intent);
		// Reposting here, after this round has finished, keeps the next round from starting while
		// this one still runs.
		if (service.handler != null && service.syncRunnable != null) {
			service.handler.postDelayed( service.syncRunnable, 180 * 1000);
		}
	}
}
