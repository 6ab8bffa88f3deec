/*
 * Uploads local to-do changes in the background. onPreExecute shows the dashboard's progress bar.
 * doInBackground reads every entry modified since the stored last sync time, packs them into one
 * JSON request of type 2 and sends it through the dashboard's sync manager. onPostExecute hides
 * the bar and shows a success or failure toast depending on the returned code.
 */
package com.cyvalix.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.cyvalix.WeekPlanApp;
import com.cyvalix.db.TodoStore;

import org.json.JSONArray;
import org.json.JSONObject;

class SyncTask2 extends AsyncTask<Void, Void, Integer> {

	final DashboardTwoPaneActivity activity;

	SyncTask2(DashboardTwoPaneActivity activity) {
		this.activity = activity;
	}


	/**
	 * Returns the sync manager's response code, or 0 if there is no manager or any step throws.
	 */
	protected Integer runSync(Void... param) {
		Integer response = 0;
		try {
			TodoStore store = new TodoStore(activity.getApplicationContext());
			store.open();
			JSONObject json = new JSONObject();
			JSONArray data = new JSONArray();
			// With no stored last_sync the value is 0, so the query asks for entries modified
			// after time 0.
			long changedSinceTime = activity.prefs.getLong("last_sync", 0);
			int uid = activity.prefs.getInt("userId", 0);
			json.put("rtime", WeekPlanApp.nowSeconds());
			json.put("rtype", 2);
			json.put("uid", uid);
			json.put("lastsync", changedSinceTime);
			Log.v("lastsync", "" + changedSinceTime);
			Cursor newToDoCursor = store
					.getEntriesModifiedAfter(changedSinceTime);
			int size = newToDoCursor.getCount();
			Log.v("todo", "" + size);
			// The data array is added only when rows exist; otherwise hasdata false tells the
			// receiver there is nothing to merge.
			if (size > 0) {
				json.put("hasdata", true);
				newToDoCursor.moveToFirst();
				while (!newToDoCursor.isAfterLast()) {

					// Columns are looked up by name on every row. Each row becomes one record,
					// with _id sent as localId.
					int id = newToDoCursor.getInt(newToDoCursor
							.getColumnIndex("_id"));
					String date = newToDoCursor.getString(newToDoCursor
							.getColumnIndex("date"));
					String desc = newToDoCursor.getString(newToDoCursor
							.getColumnIndex("desc"));
					String time = newToDoCursor.getString(newToDoCursor
							.getColumnIndex("time"));
					int active = newToDoCursor.getInt(newToDoCursor
							.getColumnIndex("active"));
					int deleted = newToDoCursor.getInt(newToDoCursor
							.getColumnIndex("deleted"));
					int timeSet = newToDoCursor.getInt(newToDoCursor
							.getColumnIndex("time_set"));
					long created = newToDoCursor.getLong(newToDoCursor
							.getColumnIndex("created"));
					long modified = newToDoCursor.getLong(newToDoCursor
							.getColumnIndex("modified"));

					JSONObject rec = new JSONObject();

					rec.put("date", date);
					rec.put("time", time);
					rec.put("timeset", timeSet);
					rec.put("desc", desc);
					rec.put("modified", modified);
					rec.put("created", created);
					rec.put("active", active);
					rec.put("deleted", deleted);
					rec.put("localId", id);
					data.put(rec);
					newToDoCursor.moveToNext();
				}
				json.put("data", data);
			} else {
				json.put("hasdata", false);
			}
			// The cursor and store are closed before the network call, so the database is not held
			// open while waiting for the reply.
			newToDoCursor.close();
			store.close();

			if (activity.syncManager != null) {
				response = activity.syncManager.sendRequest(json.toString(), 2);
			}
		} catch (Exception e) {

		}
		return response;
	}


	protected void showResult(Integer response) {

		activity.progressBar.setVisibility(View.GONE);

		// Only a response of exactly 1 counts as success. 0 from a missing manager or a swallowed
		// exception shows the failure toast.
		if (response == 1)
			activity.runOnUiThread(new SyncSuccessToast(this));
		else
			activity.runOnUiThread(new SyncFailedToast(this));

	}

	@Override
	protected Integer doInBackground(Void... params) {
		return runSync();
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		activity.progressBar.setVisibility(View.VISIBLE);
	}

}
