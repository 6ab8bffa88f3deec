/*
 * Collects a name, a password and a first day of the week. The sign-up click turns the spinner
 * position into a Calendar day constant and then starts SignUpTask with this activity, which holds
 * the inputs, the client and the preferences.
 */
package com.cyvalix.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.cyvalix.R;
import com.cyvalix.sync.SyncClient;

import java.util.Calendar;

/**
 * Creates an account on the sync server (rtype 1) through SignUpTask.
 */
public class SignUpActivity extends SherlockActivity {

	EditText usernameInput;
	EditText passwordInput;
	/** A Calendar day constant, Calendar.SUNDAY to Calendar.SATURDAY. */
	int firstDayOfWeek = Calendar.SUNDAY;
	SyncClient apiClient;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		apiClient = new SyncClient(this);
		usernameInput = (EditText) findViewById(R.id.edit_user_name);
		passwordInput = (EditText) findViewById(R.id.edit_password);
		final Spinner firstDay = (Spinner) findViewById(R.id.spinner_first_day);
		findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The spinner lists the days from Sunday, Calendar.SUNDAY being 1.
				firstDayOfWeek = Calendar.SUNDAY + firstDay.getSelectedItemPosition();
				// The day is fixed at click time, before the task starts. For example, position 1
				// gives 1 + 1 = 2, which is Calendar.MONDAY.
				new SignUpTask(SignUpActivity.this).execute();
			}
		});
	}
}
