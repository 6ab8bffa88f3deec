/*
 * Sends one JSON object through the dashboard's sync manager as request type 4, on a background
 * thread, ignoring any failure and the reply.
 */
package com.cyvalix.activity;

import android.os.AsyncTask;

import org.json.JSONObject;

class SendJsonTask extends AsyncTask<JSONObject, Void, Void> {

	final DashboardTwoPaneActivity activity;

	SendJsonTask(DashboardTwoPaneActivity activity) {
		this.activity = activity;
	}


	protected Void doInBackground(JSONObject... param) {
		// Only the first argument is read, so execute needs at least one object.
		JSONObject js = param[0];
		try {
			if (activity.syncManager != null) {
				activity.syncManager.sendRequest(js.toString(), 4);
			}
		} catch (Exception e) {
		}
		return null;

	}

}
