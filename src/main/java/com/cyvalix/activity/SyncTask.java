package com.cyvalix.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.cyvalix.WeekPlanApp;
import com.cyvalix.db.TodoStore;

import org.json.JSONArray;
import org.json.JSONObject;

class SyncTask extends AsyncTask<Void, Integer, Integer> {
    final DashboardActivity activity;
    SyncTask(final DashboardActivity activity){
        this.activity=activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Integer result=0;
        try {

            TodoStore todoStore = new TodoStore(activity.getApplicationContext());
            todoStore.open();
            Cursor cursor;
            // Both default to 0, so a user who never synced sends every entry whose modified stamp
            // is after 0.
            long lastSync = activity.prefs.getLong("last_sync", 0);
            int uid = activity.prefs.getInt("userId", 0);
            JSONObject object = new JSONObject();
            object.put("rtime", WeekPlanApp.nowSeconds());
            object.put("rtype", 2);
            object.put("uid", uid);
            object.put("lastsync", lastSync);
            Log.v("lastsync",""+lastSync);
            // The cursor covers only rows modified after lastSync; it and the store are closed
            // before the network call.
            cursor = todoStore.getEntriesModifiedAfter(lastSync);
            Log.v("todo",""+cursor.getCount());
            // An empty result still sends the request, with "hasdata" false and no "data" array.
            if (cursor.getCount() > 0) {
                final JSONArray dataArray = new JSONArray();
                object.put("hasdata", true);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Columns are looked up by name on each row; the "active" column is read into
                    // syncStatus and sent back under "active".
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    String desc = cursor.getString(cursor.getColumnIndex("desc"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    int syncStatus = cursor.getInt(cursor.getColumnIndex("active"));
                    int deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
                    int timeset = cursor.getInt(cursor.getColumnIndex("time_set"));
                    long created = cursor.getLong(cursor.getColumnIndex("created"));
                    long modified = cursor.getLong(cursor.getColumnIndex("modified"));
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("date", date);
                    dataObj.put("time", time);
                    dataObj.put("timeset", timeset);
                    dataObj.put("desc", desc);
                    dataObj.put("modified", modified);
                    dataObj.put("created", created);
                    dataObj.put("active", syncStatus);
                    dataObj.put("deleted", deleted);
                    // The row's _id is sent as "localId".
                    dataObj.put("localId", id);
                    dataArray.put(dataObj);
                    cursor.moveToNext();
                }
                object.put("data", dataArray);
            } else
                object.put("hasdata", false);
            cursor.close();
            todoStore.close();
            // With no syncManager, result stays 0 and the failure toast appears.
            if (activity.syncManager != null) {
                result = activity.syncManager.sendRequest(object.toString(), 2);
            }
        } catch (Exception ex) {
            // Any exception, including JSON or database errors, is reported as 0 and shows the
            // failure toast.
            result=0;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer response) {
        activity.progressBar.setVisibility(View.GONE);
        // onPostExecute already runs on the UI thread, so the posted toast runs right away; only a
        // response of exactly 1 counts as success.
        if(response==1)
            activity.runOnUiThread(new SyncSuccessRunnable(this));
        else
            activity.runOnUiThread(new SyncFailureRunnable(this));
    }

    @Override
    protected void onPreExecute() {
        // Made visible here and hidden in onPostExecute; both rely on the activity's progressBar
        // being non-null.
        activity.progressBar.setVisibility(View.VISIBLE);
    }
}
