/*
 * Lists the seven days of the week that contains the stored calendar date, starting from the first
 * weekday saved in preferences. Each row is a PlanSettings entry with label, date and flags. One
 * row is "locked" as the current selection. Tapping moves that lock, and a long press pastes
 * pending shared text, a copied entry or a cut entry onto the pressed day. prefs is set in
 * onCreate before populate first runs in onActivityCreated, and nextWeek/previousWeek shift the
 * calendar and rebuild the rows.
 */
package com.cyvalix.twopane;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.cyvalix.R;
import com.cyvalix.WeekPlanApp;
import com.cyvalix.activity.DashboardActivity;
import com.cyvalix.db.TodoListAdapter;
import com.cyvalix.db.TodoStore;
import com.cyvalix.model.PlanSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

public class CalendarWeekFragment extends SherlockListFragment implements AdapterView.OnItemLongClickListener {

	/**
	 * Rows backing the adapter, replaced on each populate. populate leaves exactly one row locked,
	 * and the click handlers unlock one and lock another, keeping that count.
	 */
	private ArrayList days;
	private SharedPreferences prefs;
	Calendar calendar;
	private TodoListAdapter adapter;
	String tag = "DEBUG";

	/**
	 * Stores the given Calendar itself, so nextWeek and previousWeek also move the caller's
	 * object.
	 */
	public CalendarWeekFragment(Calendar calendar) {
		this.calendar = calendar;
	}

	public CalendarWeekFragment() {
		this(Calendar.getInstance(Locale.getDefault()));
	}

	public static CalendarWeekFragment newInstance(Calendar calendar) {
		return new CalendarWeekFragment(calendar);
	}

	/**
	 * Compares only year and day of year, so the time of day is ignored.
	 */
	private boolean isSameDay(Calendar now, Calendar weekday) {
		return now.get(Calendar.YEAR) == weekday.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == weekday
						.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Year is compared first, so day 365 of one year counts as before day 1 of the next.
	 */
	private boolean isBeforeDay(Calendar weekday, Calendar now) {
		return weekday.get(Calendar.YEAR) < now.get(Calendar.YEAR)
				|| (weekday.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& weekday.get(Calendar.DAY_OF_YEAR) < now
						.get(Calendar.DAY_OF_YEAR));
	}

	protected void populate() {
		days = new ArrayList();
		String currentDate = WeekPlanApp.isoDateFormat.format(calendar.getTime());
		Calendar day = Calendar.getInstance(Locale.getDefault());
		// Working on a copy of the time keeps the loop's daily advance from moving the stored
		// calendar.
		day.setTime(calendar.getTime());

		// Get preferences.
		int dayOfWeek = prefs.getInt("firstDayOfWeek", Calendar.SUNDAY);

		// Move to the configured first day of the week and make the
		// calendar treat it as the week's start.
		day.setFirstDayOfWeek(dayOfWeek);
		// With Monday as first day, a Sunday date moves back six days to that week's Monday.
		day.set(Calendar.DAY_OF_WEEK, dayOfWeek);

		// Add entries for each day of the week.
		for (int i = 0; i < 7; i++) {

			Calendar now = Calendar.getInstance(Locale.getDefault());
			if (isSameDay(now, day)) {
				PlanSettings e = new PlanSettings();
				e.setLabel(WeekPlanApp.weekdayFormat.format(day.getTime()));
				e.setCalendar(day);
				e.setDate(WeekPlanApp.isoDateFormat.format(day.getTime()));
				// Today takes the lock from the first row, which is locked by default.
				if (days.size() > 0) {
					((PlanSettings) days.get(0)).setLocked(false);
				}
				e.setEnabled(true);
				e.setLocked(true);
				e.setToday(true);
				e.setPast(false);
				days.add(e);
			} else {
				PlanSettings e = new PlanSettings();
				// When today is not in this week, the first day stays the selected row.
				if (i == 0)
					e.setLocked(true);
				e.setEnabled(true);
				e.setLabel(WeekPlanApp.weekdayFormat.format(day.getTime()));
				e.setDate(WeekPlanApp.isoDateFormat.format(day.getTime()));
				e.setCalendar(day);
				// Days before today are flagged past; today and later days are not.
				e.setPast(isBeforeDay(day, now));
				days.add(e);
			}

			// Advancing after each row walks seven consecutive days and rolls over month and year
			// ends.
			day.add(Calendar.DAY_OF_MONTH, 1);
		}

		// A new adapter is built each time, so references taken with getAdapter go stale after a
		// week change.
		adapter = new TodoListAdapter(days, getSherlockActivity());
		setListAdapter(adapter);
	}

	public void nextWeek() {
		Log.v("", " Before NextWeek:"
				+ WeekPlanApp.isoDateFormat.format(calendar.getTime()));
		// Adding one week of year moves the date seven days, and populate then rebuilds the rows
		// for the new week.
		calendar.add(Calendar.WEEK_OF_YEAR, 1);
		Log.v("", "NextWeek:" + calendar.get(Calendar.WEEK_OF_YEAR));
		Log.v("", "After Next:"
				+ WeekPlanApp.isoDateFormat.format(calendar.getTime()));
		populate();
	}

	public void previousWeek() {
		calendar.add(Calendar.WEEK_OF_YEAR, -1);
		Log.v("", "PreWeek:" + calendar.get(Calendar.WEEK_OF_YEAR));
		Log.v("", "After Pre:"
				+ WeekPlanApp.isoDateFormat.format(calendar.getTime()));
		populate();
	}

	public void resetToToday() {
		// Replaces the calendar without rebuilding rows, so the list keeps the old week until
		// populate runs again.
		calendar = Calendar.getInstance(Locale.getDefault());
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void refresh() {
		// Needs populate to have run first, since adapter is null until then.
		adapter.notifyDataSetChanged();
	}

	public TodoListAdapter getAdapter() {
		return adapter;
	}


	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setBackgroundColor
		getListView().setBackgroundColor(getResources().getColor(R.color.Black));
		getListView().setDivider(
				getActivity().getResources().getDrawable(R.color.Gray));
		getListView().setDividerHeight(2);
		getListView().setScrollContainer(false);
		getListView().setCacheColorHint(
				getActivity().getResources().getColor(
						android.R.color.transparent));
		getListView().setOnItemLongClickListener(this);
		// Rows are built here rather than in onCreate because populate needs prefs and the
		// activity for the adapter.
		populate();
	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);

	}


	/**
	 * Pastes onto the pressed day in priority order: shared text, then a copied entry, then a
	 * cut entry moved to that date.
	 */
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {

		PlanSettings entry = adapter.getEntry(position);
		boolean pastedSharedText = false;
		boolean copyFromMyplan = false;
		int noteNo = 0;
		TodoStore store = new TodoStore(getActivity());
		store.open();

		// Shared text becomes a new active entry on the pressed date with time_set 0, and the
		// pending flag is cleared so it is pasted once.
		if (WeekPlanApp.sharedTextPending && WeekPlanApp.sharedText != null) {
			ContentValues values = new ContentValues();
			values.put("desc", WeekPlanApp.sharedText);
			values.put("date", entry.getDate());
			values.put("time", "23:59");
			values.put("time_set", 0);
			values.put("active", 1);
			store.insertEntry("todo", values);
			WeekPlanApp.sharedTextPending = false;
			WeekPlanApp.sharedText = null;
			pastedSharedText = true;
			// Marks the shared-text paste, which finishes the activity instead of updating the list.
			noteNo = 1;
		} else if (DashboardActivity.copyPending && DashboardActivity.copiedId != -1) {
			store.copyEntry(DashboardActivity.copiedId, entry.getDate());
			DashboardActivity.copyPending = false;
			DashboardActivity.copiedId = -1;
			copyFromMyplan = true;
		} else if (DashboardActivity.cutPending && DashboardActivity.copiedId != -1) {
			ContentValues values = new ContentValues();
			values.put("date", entry.getDate());
			store.updateEntry(values, DashboardActivity.copiedId);
			DashboardActivity.cutPending = false;
			DashboardActivity.copiedId = -1;
			copyFromMyplan = true;
		}

		// After a shared-text paste the activity finishes, so the selection is not moved.
		if (pastedSharedText) {
			getActivity().finish();
		} else if (noteNo != 0 || copyFromMyplan) {
			// The selection moves to the pressed row only after a copy or cut.
			Iterator iter = days.iterator();
			while (iter.hasNext()) {
				PlanSettings e = (PlanSettings) iter.next();
				if (e.isLocked()) {
					e.setLocked(false);
					break;
				}
			}

			entry.setLocked(true);
			adapter.notifyDataSetChanged();
		}
		store.close();
		// Returning true consumes the long press, so no normal click follows it.
		return true;
	}


	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Tapping a row unlocks the currently locked row and locks the tapped one. Tapping the
		// locked row unlocks and relocks it.
		PlanSettings entry = adapter.getEntry(position);
		Iterator iter = days.iterator();
		while (iter.hasNext()) {
			PlanSettings e = (PlanSettings) iter.next();
			if (e.isLocked()) {
				e.setLocked(false);
				break;
			}
		}

		entry.setLocked(true);
		adapter.notifyDataSetChanged();

	}

}
