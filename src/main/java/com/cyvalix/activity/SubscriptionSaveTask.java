/*
 * Sends a prepared subscription JSON object to the server off the UI thread through the
 * dashboard's syncManager, using request type 4. Only the first parameter is used, and the outcome
 * is discarded.
 */
package com.cyvalix.activity;

import android.os.AsyncTask;

import org.json.JSONObject;

class SubscriptionSaveTask extends AsyncTask<JSONObject, Void, Void> {
    final DashboardActivity activity;

     SubscriptionSaveTask(final DashboardActivity activity){
        this.activity=activity;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
        JSONObject object = params[0];
        try {
            // Nothing is sent when syncManager is null, and exceptions are swallowed, so callers
            // never learn whether the send worked.
            if (activity.syncManager != null) {
                activity.syncManager.sendRequest(object.toString(), 4);
            }
        } catch (Exception ex) {
        }
        return null;
    }
}
