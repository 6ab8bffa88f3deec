package com.cyvalix.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyvalix.WeekPlanApp;
import com.cyvalix.activity.DashboardActivity;
import com.cyvalix.model.PlanSettings;

class PasteLongClickListener implements View.OnLongClickListener {

	final TodoListAdapter adapter;

	private final PlanSettings section;
	private final EditText editText;

	PasteLongClickListener(final TodoListAdapter adapter,
			final PlanSettings section, final EditText editText) {

		this.adapter = adapter;
		this.section = section;
		this.editText = editText;
	}

	@Override
	public boolean onLongClick(View v) {

		final TodoStore weekstore = new TodoStore(adapter.context);
		weekstore.open();

		boolean notifyChange = false;
		boolean finishActivity = false;

		if (WeekPlanApp.sharedTextPending && WeekPlanApp.sharedText != null) {

			ContentValues cv = new ContentValues();

			cv.put("desc", WeekPlanApp.sharedText);

			cv.put("date", section.getDate());
			cv.put("time", "23:59");

			cv.put("time_set", 0);
			cv.put("active", 1);

			weekstore.insertEntry("todo", cv);

			WeekPlanApp.sharedTextPending = false;
			WeekPlanApp.sharedText = null;

			notifyChange = true;
			finishActivity = true;

		} else if (DashboardActivity.copyPending
				&& DashboardActivity.copiedId != -1) {

			weekstore.copyEntry(DashboardActivity.copiedId, section.getDate());

			DashboardActivity.copyPending = false;
			DashboardActivity.copiedId = -1;
			notifyChange = true;

		} else if (DashboardActivity.cutPending
				&& DashboardActivity.copiedId != -1) {
			ContentValues cv = new ContentValues();
			cv.put("date", section.getDate());

			weekstore.updateEntry(cv, DashboardActivity.copiedId);

			DashboardActivity.cutPending = false;
			DashboardActivity.copiedId = -1;
			notifyChange = true;

		}
		weekstore.close();

		// A shared-text paste closes the hosting activity instead of refreshing the list;
		// adapter.context is cast to Activity for this.
		if (finishActivity) {

			((Activity) adapter.context).finish();

		} else if (notifyChange) {
			adapter.notifyDataSetChanged();
		}

		InputMethodManager imm = (InputMethodManager) adapter.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		// Returning true consumes the long click.
		return true;

	}

}
