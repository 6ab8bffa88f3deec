package com.cyvalix.twopane;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.cyvalix.R;
import com.cyvalix.WeekPlanApp;
import com.cyvalix.activity.DashboardTwoPaneActivity;
import com.cyvalix.db.TodoStore;
import com.cyvalix.model.EditorState;
import com.cyvalix.model.PlanSettings;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TwoPaneWeekFragment extends SherlockFragment {
	/**
	 * Any date inside the shown week; rebuildWeek starts from a copy of it, and the navigation
	 * methods move it.
	 */
	Calendar calendar;
	private LinearLayout.LayoutParams rowParams;
	/**
	 * Seven PlanSettings in display order, rebuilt by rebuildWeek; a day's position equals its
	 * dayIndex, which is also the id of its day-name button.
	 */
	ArrayList days;
	private LinearLayout container;
	private SharedPreferences prefs;

	private LayoutInflater inflater;
	/**
	 * True on tablets; chooses full weekday labels and the long date hint instead of three-letter
	 * labels and the short hint.
	 */
	private boolean showFullNames = false;
	String logTag = "DEBUG";

	private View currentRow = null;

	/**
	 * The Calendar is kept as given, so nextWeek and the other moves change the caller's object
	 * too.
	 */
	public TwoPaneWeekFragment(Calendar cal) {
		this.calendar = cal;
	}

	public TwoPaneWeekFragment() {
		this(Calendar.getInstance(Locale.getDefault()));
	}

	public static TwoPaneWeekFragment newInstance(Calendar cal) {
		return new TwoPaneWeekFragment(cal);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		showFullNames = WeekPlanApp.isTablet(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent; container holds the LinearLayout that receives
		// one row per day.
		View view = inflater
				.inflate(R.layout.fragment_week_two_pane, null);
		this.container = (LinearLayout) view.findViewById(R.id.container);
		return view;
	}

	void deleteTodo(int id) {
		TodoStore td = new TodoStore(getActivity());
		td.open();
		td.deleteEntry(id);
		td.close();
	}

	/**
	 * The modified column is written into the caller's values before the update, so the same
	 * ContentValues object carries the timestamp afterwards.
	 */
	void updateTodo(ContentValues values, int id) {
		TodoStore td = new TodoStore(getActivity());
		td.open();
		values.put("modified", WeekPlanApp.nowSeconds());
		td.updateEntry(values, id);
		td.close();
	}

	private void bindDayRow(final PlanSettings planSettings) {
		int dayIndex = planSettings.getDayIndex();

		currentRow = inflater.inflate(R.layout.row_todo_list_twopane,
				null);
		View line = currentRow.findViewById(R.id.line1);

		Button textDay = (Button) currentRow.findViewById(R.id.btn_day);
		Button textDayName = (Button) currentRow
				.findViewById(R.id.btn_name_of_day);
		LinearLayout currentLayoutDesc = (LinearLayout) currentRow
				.findViewById(R.id.layout_desc);
		textDayName.setOnClickListener(new DayClickListener(this, textDayName));

		textDayName.setOnLongClickListener(new ButtonLongClickListener(this,
				textDayName));

		final EditText editTodo = (EditText) currentRow
				.findViewById(R.id.edit_todo);
		editTodo.setImeOptions(EditorInfo.IME_ACTION_DONE);

		RelativeLayout collapseLayout = (RelativeLayout) currentRow
				.findViewById(R.id.layout_collapse);

		// The locked day gets weight 3.3 and the others 1; with six unlocked days the locked
		// column takes 3.3/9.3, about 35% of the width, and each other about 11%.
		if (planSettings.isLocked()) {
			rowParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 3.3f);
			line.setVisibility(View.GONE);
			textDayName.setVisibility(View.GONE);
			collapseLayout.setVisibility(View.VISIBLE);
		} else {
			rowParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			textDayName.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			collapseLayout.setVisibility(View.GONE);
		}

		LinearLayout layoutRoot = (LinearLayout) currentRow
				.findViewById(R.id.layout_root);

		// Every column gets a one-pixel left margin and only the last (index 6) a right one, so
		// adjacent columns are separated by a single gap.
		if (dayIndex == 6)
			rowParams.rightMargin = 1;
		rowParams.leftMargin = 1;

		layoutRoot.setLayoutParams(rowParams);
		SpannableString interLabel = null;
		try {
			// The day's date is in isoDateFormat. If parsing fails, the day-name button gets
			// null text.
			String subLabel = WeekPlanApp.dayMonthFormat
					.format(WeekPlanApp.isoDateFormat.parse(planSettings
							.getDate()));
			String tempLabel;
			// The label is the upper-cased weekday name, or its first three letters, with the
			// day-month text on a second line.
			if (showFullNames)
				tempLabel = planSettings.getLabel().toUpperCase(Locale.getDefault())
						+ "\n" + subLabel;
			else
				tempLabel = planSettings.getLabel().substring(0, 3).toUpperCase(Locale.getDefault())
						+ "\n" + subLabel;

			interLabel = new SpannableString(tempLabel);

			// Text from the first space to the end of the label is drawn at 80% size.
			int start = tempLabel.indexOf(" ");
			int end = tempLabel.length();
			interLabel.setSpan(new RelativeSizeSpan(0.8f), start, end, 0);

		} catch (ParseException e) {
			interLabel = null;
			e.printStackTrace();
		}
		// Today's day button shows the today string and its day-name button gets the white text
		// color list; other days show their weekday label.
		if (planSettings.isToday()) {
			textDay.setText(getString(R.string.today));
			textDayName
					.setTextColor(getResources()
							.getColorStateList(
									R.color.white_btn_text));

		} else {
			if (showFullNames)
				textDay.setText(planSettings.getLabel());
			else
				textDay.setText(planSettings.getLabel().substring(0, 3));
		}

		textDayName.setText(interLabel);
		// DayClickListener reads this id back to find the day in days, so it must match the list
		// position.
		textDayName.setId(planSettings.getDayIndex());

		try {
			// The formatted date is split on commas and its first two parts are swapped: a
			// formatted "X,Y" gives the hint "Y, #X" plus the suffix, so the format has to contain
			// a comma.
			if (showFullNames) {
				String[] fullDateSplit = WeekPlanApp.longDateFormat.format(
						WeekPlanApp.isoDateFormat.parse(planSettings.getDate()))
						.split(",");
				editTodo.setHint(fullDateSplit[1] + ", #" + fullDateSplit[0]
						+ getString(R.string.WeekPlan));

			} else {
				String[] fullDateSplit = WeekPlanApp.shortDateFormat.format(
						WeekPlanApp.isoDateFormat.parse(planSettings.getDate()))
						.split(",");
				editTodo.setHint(fullDateSplit[1] + ", #" + fullDateSplit[0]
						+ "WP");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Every listener receives this row's planSettings and description layout, so actions on
		// the row apply to this day.
		editTodo.setOnEditorActionListener(new EditorSaveListener(this, editTodo,
				planSettings, currentLayoutDesc));
		editTodo.setOnLongClickListener(new ItemLongClickListener(this,
				planSettings, editTodo));
		textDay.setOnClickListener(new EditClickListener(this, editTodo,
				planSettings, currentLayoutDesc));
		textDay.setOnLongClickListener(new TextLongClickListener(this,
				planSettings, editTodo));
		final ArrayList currentList = loadTodos(planSettings);
		planSettings.setEntries(currentList);
		populateTodos(currentList, editTodo, currentLayoutDesc,
				planSettings.isLocked());

		// Rows are added in the order of days, so columns run left to right from the first
		// weekday.
		container.addView(currentRow);

	}

	// A leading "HH:MM" or "HHMM" sets the time of the todo; a number right
	// after it gives the length of the calendar event in minutes.
	void addTodoFromInput(String src, PlanSettings day) {

		String todoText;
		String titleText;

		int durationMinutes = 0;

		// Empty input adds nothing and opens no store.
		if (src.length() > 0) {

			TodoStore store = new TodoStore(getActivity());
			store.open();

			// Splitting on single spaces means two spaces in a row give an empty part, which makes
			// durationPart empty and turns time parsing off.
			String[] inputParts = src.split(" ");
			Calendar calendar = null;

			ContentValues values = new ContentValues();

			// A time is only looked for when there are at least two words, so "14:30" alone is
			// saved as plain text.
			if (inputParts.length >= 2) {
				String timePart = inputParts[0];
				String durationPart = inputParts[1];
				if (timePart.contains(":")) {
					// The pattern accepts hours 0 to 23 with one or two digits and minutes 00 to
					// 59, so "9:05" and "21:30" pass while "24:00" falls to the untimed case
					// below.
					if (timePart.matches("([01]?[0-9]|2[0-3]):[0-5][0-9]") && durationPart.length() != 0) {
						calendar = new GregorianCalendar();
						try {
							// The event starts on the day's date, then hour and minute are set
							// from the typed time.
							calendar.setTime(WeekPlanApp.isoDateFormat.parse(day.getDate()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						String[] timeSplit = timePart.split(":");
						int hour = Integer.parseInt(timeSplit[0]);
						int minute = Integer.parseInt(timeSplit[1]);
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						// With a numeric second word both words are dropped from the title: "14:30
						// 45 Team call" gives duration 45 and title "Team call ", keeping the
						// builder's trailing space. Otherwise only the time is dropped: "14:30
						// Lunch" gives title "Lunch " and duration 0.
						if (isNumeric(durationPart)) {
							durationMinutes = Integer.parseInt(durationPart);
							StringBuilder stringBuilder = new StringBuilder("");
							for (int j = 0; j < inputParts.length; j++) {
								if (j <= 1)
									continue;
								String part = inputParts[j];
								stringBuilder.append(part).append(" ");
							}
							titleText = stringBuilder.toString();
						} else {
							StringBuilder stringBuilder = new StringBuilder("");
							for (int j = 0; j < inputParts.length; j++) {
								if (j == 0)
									continue;
								String part = inputParts[j];
								stringBuilder.append(part).append(" ");
							}
							titleText = stringBuilder.toString();
							durationMinutes = 0;
						}

						// The time is stored as typed, so "9:05" is saved without a leading zero.
						values.put("time", timePart);
						values.put("time_set", 1);
						todoText = titleText;
					} else {
						// A word with a colon that fails the pattern keeps the whole input as
						// text, with the placeholder time 23:59 and time_set 0; calendar stays
						// null, so no event is opened.
						todoText = src;
						values.put("time", "23:59");
						values.put("time_set", 0);
					}

				} else if (timePart.length() == 4) {
					String prependTime = timePart.substring(0, 2) + ":"
							+ timePart.substring(2, 4);
					if (prependTime.matches("([01]?[0-9]|2[0-3]):[0-5][0-9]") && durationPart.length() != 0) {
						calendar = new GregorianCalendar();
						try {
							calendar.setTime(WeekPlanApp.isoDateFormat.parse(day.getDate()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						String[] timeSplit = prependTime.split(":");
						int hour = Integer.parseInt(timeSplit[0]);
						int minute = Integer.parseInt(timeSplit[1]);
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						if (isNumeric(durationPart)) {
							durationMinutes = Integer.parseInt(durationPart);
							StringBuilder stringBuilder = new StringBuilder("");
							for (int j = 0; j < inputParts.length; j++) {
								if (j <= 1)
									continue;
								String part = inputParts[j];
								stringBuilder.append(part).append(" ");
							}
							titleText = stringBuilder.toString();
						} else {
							StringBuilder stringBuilder = new StringBuilder("");
							for (int j = 0; j < inputParts.length; j++) {
								if (j == 0)
									continue;
								String part = inputParts[j];
								stringBuilder.append(part).append(" ");
							}
							titleText = stringBuilder.toString();
						}
						todoText = titleText;
						// The colon form is stored, so "0930" is saved as "09:30".
						values.put("time", prependTime);
						values.put("time_set", 1);
					} else {
						todoText = src;
						values.put("time", "23:59");
						values.put("time_set", 0);
					}
				} else {
					// First words that have no colon and are not four characters long never set a
					// time.
					todoText = src;
					values.put("time", "23:59");
					values.put("time_set", 0);

				}
			} else {
				todoText = src;
				values.put("time", "23:59");
				values.put("time_set", 0);

			}
			// desc holds only the title when a time was recognised; the time lives in its own
			// column and loadTodos joins them again for display.
			values.put("desc", todoText);
			values.put("date", day.getDate());
			values.put("active", 1);
			// The store is closed before the calendar screen is started.
			store.insertEntry("todo", values);
			store.close();

			// calendar is only set when a time was recognised; with duration 0 the event ends when
			// it starts.
			if (calendar != null)
				insertCalendarEvent(calendar, durationMinutes, todoText);
		}

	}

	final void populateTodos(ArrayList items,
			final EditText editTodo, final LinearLayout currentLayout,
			final boolean isLocked) {
		currentLayout.removeAllViews();

		for (int i = 0; i < items.size(); i++) {
			final EditorState item = (EditorState) items.get(i);

			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			final TextView title = new TextView(getActivity());
			title.setId(item.getId());
			title.setPadding(5, 5, 5, 5);
			title.setBackgroundDrawable(getActivity().getResources().getDrawable(
					R.drawable.list_activated_background));
			if (item.isPast())
				title.setTextColor(getActivity().getResources().getColor(
						R.color.Gray));
			else
				title.setTextColor(getActivity().getResources().getColor(
						R.color.White));
			title.setLayoutParams(btnParams);
			// Timed text begins with the time and a space added by loadTodos, and its first five
			// characters are drawn gray, e.g. "09:30" in "09:30 Standup".
			if (item.isTimed()) {
				SpannableString interLabel = new SpannableString(item.getText());
				interLabel
						.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 5, 0);
				title.setText(interLabel);
			} else
				title.setText(item.getText());
			// The item keeps both of its views, which lets other code switch between reading and
			// editing it.
			item.setTitleView(title);

			final TodoEditText edit = new TodoEditText(TwoPaneWeekFragment.this, getActivity());
			edit.setId(item.getId());
			edit.setPadding(5, 5, 5, 5);
			edit.setTextColor(getActivity().getResources().getColor(R.color.White));
			edit.setLayoutParams(btnParams);
			edit.setText(item.getText());
			edit.setBackgroundColor(getActivity().getResources().getColor(
					R.color.Black));
			edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			edit.setSingleLine(false);
			item.setInputView(edit);
			edit.setOnFocusChangeListener(new FocusListener(this));

			edit.setOnEditorActionListener(new EditorDoneListener(this, edit, title,
					item));
			if (!isLocked) {
				title.setTextSize(10f);
				edit.setTextSize(10f);
			}
			// The title shows only when the item is enabled and not focused, and the edit field
			// only when focused, so a focused item shows just its editor.
			if (item.isEnabled() && !item.isFocused()) {
				title.setVisibility(View.VISIBLE);
				title.setSingleLine(true);
				title.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				title.setVisibility(View.GONE);
			}
			if (item.isFocused())
				edit.setVisibility(View.VISIBLE);
			else
				edit.setVisibility(View.GONE);
			if (item.isActive())
				title.setPaintFlags(title.getPaintFlags()
						& (~Paint.STRIKE_THRU_TEXT_FLAG));
			else {
				title.setPaintFlags(title.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
				title.setTextColor(getActivity().getResources().getColor(
						R.color.Gray));
			}

			// Each title gets its own detector, built with the whole item list and this item.
			GestureDetector gestureDetector = new GestureDetector(getActivity(),
					new GestureListener(this, items, item));

			title.setOnTouchListener(new TouchListener(this, gestureDetector));
			title.setOnClickListener(new ClickListener(this));

			currentLayout.addView(title);
			currentLayout.addView(edit);
		}

	}

	/**
	 * Opens the calendar app's insert screen with title, start and end filled in. The start is
	 * read before the minutes are added because add changes the passed Calendar in place: 14:30
	 * plus 45 minutes ends at 15:15.
	 */
	private void insertCalendarEvent(Calendar calendar, int minutes, String title) {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra(Events.TITLE, title);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
				calendar.getTimeInMillis());
		calendar.add(Calendar.MINUTE, minutes);

		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
				calendar.getTimeInMillis());

		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);

		intent.putExtra(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE);
		intent.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
		intent.setData(CalendarContract.Events.CONTENT_URI);

		startActivity(intent);
	}

	/**
	 * An empty string counts as numeric. Callers check the length first. Ten digits or more
	 * may not fit an int, so they don't count.
	 */
	public static boolean isNumeric(String str) {
		for (char c : str.toCharArray()) {
			if (!Character.isDigit(c))
				return false;
		}
		// "45" and nine-digit strings pass; "1234567890" has ten digits and fails.
		return str.length() < 10;
	}

	/**
	 * Compares year and day of year only, so the time of day is ignored.
	 */
	private boolean isSameDay(Calendar testDate, Calendar today) {
		return testDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& testDate.get(Calendar.DAY_OF_YEAR) == today
						.get(Calendar.DAY_OF_YEAR);
	}

	// Applies an add, copy or move of a todo that was started elsewhere to this day.
	final void handlePendingAction(PlanSettings planSetting) {
		boolean doFinish = false;
		boolean doRefresh = false;
		TodoStore store = new TodoStore(getActivity());
		store.open();

		// Only one pending action is applied per call, checked in this order: shared text, copy,
		// cut.
		if (WeekPlanApp.sharedTextPending && WeekPlanApp.sharedText != null) {
			ContentValues values = new ContentValues();
			values.put("desc", WeekPlanApp.sharedText);
			values.put("date", planSetting.getDate());
			values.put("time", "23:59");
			values.put("time_set", 0);
			values.put("active", 1);

			store.insertEntry("todo", values);
			WeekPlanApp.sharedTextPending = false;
			WeekPlanApp.sharedText = null;
			// After adding shared text, the activity closes instead of redrawing.
			doFinish = true;
			doRefresh = true;
		} else if (DashboardTwoPaneActivity.copyPending
				&& DashboardTwoPaneActivity.pendingEntryId != -1) {
			// A copy adds a new entry on this day; a cut below changes the date of the existing
			// entry. Resetting the id to -1 marks that nothing is pending.
			store.copyEntry(DashboardTwoPaneActivity.pendingEntryId, planSetting.getDate());
			DashboardTwoPaneActivity.copyPending = false;
			DashboardTwoPaneActivity.pendingEntryId = -1;
			doRefresh = true;

		} else if (DashboardTwoPaneActivity.cutPending
				&& DashboardTwoPaneActivity.pendingEntryId != -1) {
			ContentValues values = new ContentValues();
			values.put("date", planSetting.getDate());
			store.updateEntry(values, DashboardTwoPaneActivity.pendingEntryId);
			DashboardTwoPaneActivity.cutPending = false;
			DashboardTwoPaneActivity.pendingEntryId = -1;
			doRefresh = true;
		}
		// The store is closed before the redraw, which opens its own store for each day.
		store.close();
		if (doFinish) {
			getActivity().finish();
		} else if (doRefresh) {
			renderRows();
		}

	}

	/**
	 * The year is compared first, so the last day of one year counts as before the first day of
	 * the next.
	 */
	private boolean isBeforeDay(Calendar testCal, Calendar today) {
		return testCal.get(Calendar.YEAR) < today.get(Calendar.YEAR)
				|| (testCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
						&& testCal.get(Calendar.DAY_OF_YEAR) < today
								.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Reads the day's rows into EditorState items; an empty cursor gives an empty list.
	 */
	private ArrayList loadTodos(final PlanSettings day) {
		TodoStore store = new TodoStore(getActivity());
		store.open();
		ArrayList items = new ArrayList();
		Cursor todoCursor = store.queryByDate(day.getDate());

		if (todoCursor.getCount() > 0) {

			todoCursor.moveToFirst();
			while (!todoCursor.isAfterLast()) {
				EditorState item = new EditorState();
				boolean timeSet = todoCursor.getInt(todoCursor
						.getColumnIndex("time_set")) == 1;
				item.setTimed(timeSet);
				String formattedText = todoCursor.getString(todoCursor
						.getColumnIndex("desc"));
				if (timeSet) {
					String time = todoCursor.getString(todoCursor
							.getColumnIndex("time"));
					// Timed items show as "time desc", the form populateTodos expects when it
					// grays the first five characters.
					formattedText = time + " " + formattedText;
				}
				item.setText(formattedText);
				item.setId(todoCursor.getInt(todoCursor
						.getColumnIndex("_id")));
				boolean isActive = todoCursor.getInt(todoCursor.getColumnIndex("active")) == 1;
				item.setActive(isActive);
				item.setEnabled(true);

				if (day.isToday() && timeSet) {
					String time = todoCursor.getString(todoCursor
							.getColumnIndex("time"));
					Calendar now = new GregorianCalendar();
					String[] timeSplit = time.split(":");
					int hour = Integer.parseInt(timeSplit[0]);
					int minute = Integer.parseInt(timeSplit[1]);
					Calendar targetTime = new GregorianCalendar();
					targetTime.set(Calendar.HOUR_OF_DAY, hour);
					targetTime.set(Calendar.MINUTE, minute);

					item.setPast(targetTime.before(now));
				} else
					item.setPast(day.isPast());
				items.add(item);
				todoCursor.moveToNext();

			}

		}

		todoCursor.close();
		store.close();

		return items;
	}

	/**
	 * Rebuilds days for the week that contains calendar, then redraws. One day ends up locked:
	 * today if it falls in the week, otherwise the first day.
	 */
	protected void rebuildWeek() {
		days = new ArrayList();

		Log.v("weekplan",
				"Update:"
						+ WeekPlanApp.isoDateFormat.format(calendar.getTime()));

		// Working on a copy keeps calendar where it is while the loop steps through the days.
		Calendar copy = Calendar.getInstance(Locale.getDefault());
		copy.setTime(calendar.getTime());

		// The copy moves to the stored first weekday within the current week.
		int firstDay = prefs.getInt("firstDayOfWeek", Calendar.SUNDAY);
		copy.setFirstDayOfWeek(firstDay);

		// Setting the weekday moves within the week as bounded by firstDay; with Monday first, a
		// Wednesday moves back to the Monday before it.
		copy.set(Calendar.DAY_OF_WEEK, firstDay);
		for (int i = 0; i < 7; i++) {
			// today is read again on each pass, so isToday and isPast compare against the current
			// moment.
			Calendar today = Calendar.getInstance(Locale.getDefault());
			boolean isToday = isSameDay(today, copy);
			boolean isPast = isBeforeDay(copy, today);

			if (isToday) {
				PlanSettings basic = new PlanSettings();
				basic.setLabel(WeekPlanApp.weekdayFormat.format(copy.getTime()));
				basic.setCalendar(copy);
				basic.setDate(WeekPlanApp.isoDateFormat.format(copy.getTime()));
				// Day 0 was locked by default; unlocking it here leaves today as the only locked
				// day.
				if (days.size() > 0) {
					((PlanSettings) days.get(0)).setLocked(false);
				}
				basic.setEnabled(true);
				basic.setLocked(true);
				basic.setToday(true);
				basic.setPast(false);
				basic.setDayIndex(i);
				days.add(basic);
			} else {
				PlanSettings basic = new PlanSettings();
				// The first day is locked by default, for weeks that do not contain today.
				if (i == 0)
					basic.setLocked(true);
				basic.setEnabled(true);
				basic.setLabel(WeekPlanApp.weekdayFormat.format(copy.getTime()));
				basic.setDate(WeekPlanApp.isoDateFormat.format(copy.getTime()));
				basic.setCalendar(copy);
				basic.setPast(isPast);
				basic.setDayIndex(i);
				days.add(basic);
			}

			copy.add(Calendar.DATE, 1);
		}
		renderRows();
	}

	
	protected void renderRows() {
		container.removeAllViews();
		for (int i = 0; i < days.size(); i++) {

			final PlanSettings basic = (PlanSettings) days.get(i);
			bindDayRow(basic);
		}
	}

/**
 * Moves calendar forward one week, to the same weekday, and rebuilds.
 */
public void nextWeek() {
	Log.v("weekplan", " Before NextWeek:"+WeekPlanApp.isoDateFormat.format(calendar.getTime()));
	calendar.add(Calendar.WEEK_OF_YEAR, 1);

	Log.v("weekplan", "NextWeek:"+calendar.get(Calendar.WEEK_OF_YEAR));
	Log.v("weekplan", "After Next:"+WeekPlanApp.isoDateFormat.format(calendar.getTime()));
	rebuildWeek();
}

public void previousWeek() {
	calendar.add(Calendar.WEEK_OF_YEAR, -1);
	Log.v("weekplan", "PreWeek:"+calendar.get(Calendar.WEEK_OF_YEAR));
	Log.v("weekplan", "After Pre:"+WeekPlanApp.isoDateFormat.format(calendar.getTime()));
	rebuildWeek();
}

public void refresh() {
	rebuildWeek();
}

/**
 * Month moves use Calendar's clamping, so 31 January moves to the last day of February.
 */
public void nextMonth() {
	calendar.add(Calendar.MONTH, 1);
	rebuildWeek();
	
}

public void previousMonth() {
	calendar.add(Calendar.MONTH, -1);
	Log.v("weekplan", "PreWeek:"+calendar.get(Calendar.WEEK_OF_YEAR));
	Log.v("weekplan", "After Pre:"+WeekPlanApp.isoDateFormat.format(calendar.getTime()));
	rebuildWeek();
}

/**
 * Only replaces calendar with the current date; nothing is redrawn until refresh or another
 * rebuild.
 */
public void resetToToday() {
calendar = Calendar.getInstance(Locale.getDefault());
	
}

/**
 * Returns the live object, so changes to it move the week at the next rebuild.
 */
public Calendar getCalendar() {
	return calendar;

}

/**
 * Keeps the current days and lock choice, unlike refresh, which rebuilds the week.
 */
public void refreshRows() {
	renderRows();
	
}




	/**
	 * Returns the live list that renderRows draws from.
	 */
	public ArrayList getDays() {
		return days;
	}






	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first week is built here, after prefs, inflater and container have been set.
		rebuildWeek();
	}
	
}
