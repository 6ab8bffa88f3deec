/*
 * Registers a new account in the background. onPreExecute shows a spinner dialog that cannot be
 * cancelled. doInBackground builds a JSON request from the username and password fields and the
 * chosen first day of the week, then sends it with apiClient.sendRequest. onPostExecute closes the
 * dialog; on a result of 1 it stores the username and first day, removes any saved password and
 * finishes SignUpActivity, and otherwise it shows a failure toast.
 */
package com.cyvalix.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.cyvalix.R;
import com.cyvalix.WeekPlanApp;

import org.json.JSONObject;

class SignUpTask extends AsyncTask<Void, Integer, Integer> {

    final SignUpActivity activity;
    /**
     * Created in onPreExecute and read in onPostExecute, which relies on onPreExecute having run
     * first.
     */
    ProgressDialog progressDialog;

    SignUpTask(final SignUpActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Starts at 0, so any exception while building or sending leads to the failure branch.
        Integer response = 0;
        try {
            JSONObject object = new JSONObject();
            object.put("rtime", WeekPlanApp.nowSeconds());
            object.put("rtype", 1);
            // Input is trimmed, so " bob " is sent as "bob"; the same trimmed value is saved on
            // success.
            object.put("uname", activity.usernameInput.getText().toString()
                    .trim());
            object.put("pname", activity.passwordInput.getText().toString()
                    .trim());
            object.put("fday", activity.firstDayOfWeek);

            Log.v("weekplan", "UserName:" + activity.usernameInput.toString());
            Log.v("weekplan", "First Day" + activity.firstDayOfWeek);
            response = activity.apiClient.sendRequest(object.toString(), 1);
        } catch (Exception e) {
        }
        return response;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The isShowing check keeps onPostExecute from dismissing a dialog that is already gone.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Only exactly 1 counts as success; 0 from an exception, or any other code, shows the
        // failure toast.
        if (result == 1) {
            activity.runOnUiThread(new SignUpSuccessRunnable(this));
            activity.prefs.edit()
                 .putString("userName", activity.usernameInput.getText().toString().trim()).commit();
            // Any stored password is removed while the username and first day of the week are
            // kept.
            activity.prefs.edit().remove("password").commit();
            activity.prefs.edit().putInt("firstDayOfWeek",activity.firstDayOfWeek).commit();
            activity.finish();
        } else
            activity.runOnUiThread(new SignUpFailureRunnable(this));
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(activity.getString(R.string.Sign_Up));
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

}
