/*
 * Chooses the first screen at launch. When a nonzero userId is stored, the activity opens the
 * dashboard and finishes before any views or billing exist. Otherwise the login button runs
 * LoginTask, which sends the entered name and password through SyncClient. The dashboard opens
 * only when that request returns 1 and a userId has been stored. Billing setup runs with
 * subscription listeners that hold this activity.
 */
package com.cyvalix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.inapp.billing.iab.util.BillingHelper;
import com.inapp.billing.iab.util.Purchase;
import com.cyvalix.R;
import com.cyvalix.WeekPlanApp;
import com.cyvalix.sync.SyncClient;

import org.json.JSONObject;

/**
 * Launcher: goes straight to the dashboard when a userId is stored, otherwise logs in with the
 * sync server (rtype 3) or opens the sign-up screen.
 */
public class LoginActivity extends SherlockActivity {

	BillingHelper helper;
	/**
	 * Created at field initialization with this activity, before onCreate runs.
	 */
	SubscriptionQueryListener queryListener = new SubscriptionQueryListener(this);
	boolean subscribed = false;
	SharedPreferences prefs;

	private EditText usernameInput, passwordInput;

	/**
	 * Verifies the purchase, then always reports it as a subscription.
	 */
	boolean isSubscriptionPurchase(Purchase purchase) {
		purchase.verify();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// 0 means no user. Returning here leaves helper null, and onDestroy checks for that.
		if (prefs.getInt("userId", 0) != 0) {
			openDashboard();
			return;
		}
		setContentView(R.layout.activity_login);
		usernameInput = (EditText) findViewById(R.id.edit_user_name);
		passwordInput = (EditText) findViewById(R.id.edit_password);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new LoginTask().execute();
			}
		});
		findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
			}
		});

		helper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		helper.startSetup(new SubscriptionSetupListener(this));
	}

	private void openDashboard() {
		startActivity(new Intent(this, DashboardActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (helper != null) {
			helper.dispose();
			helper = null;
		}
	}

	/**
	 * Each click builds a new task. Its field initializers read and trim both inputs on the main
	 * thread, before doInBackground starts.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Integer> {
		private final SyncClient client = new SyncClient(getApplicationContext());
		private final String userName = usernameInput.getText().toString().trim();
		private final String password = passwordInput.getText().toString().trim();

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				JSONObject object = new JSONObject();
				// The request time is in seconds, from WeekPlanApp.nowSeconds.
				object.put("rtime", WeekPlanApp.nowSeconds());
				object.put("rtype", 3);
				object.put("uname", userName);
				object.put("pname", password);
				// The 3 passed to sendRequest matches rtype. Any exception, including one raised
				// while building the JSON, returns 0, which onPostExecute reports as a failure.
				return client.sendRequest(object.toString(), 3);
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A refused login still parses, so only a stored userId counts as success.
			if (result == 1 && prefs.getInt("userId", 0) != 0) {
				openDashboard();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
