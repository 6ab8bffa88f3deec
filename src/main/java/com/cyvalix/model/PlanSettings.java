/*
 * Describes one day of a week page: its label, date text, calendar, flags such as today, past and
 * locked, and the day's entries. Callers fill it through setters, and setEntries copies into the
 * existing list, so a list obtained earlier from getEntries sees the new contents.
 */
package com.cyvalix.model;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One day of a week page. Label (the weekday name) and date start as empty strings rather than
 * null, and the entries list is created once and never replaced.
 */
public class PlanSettings {

	private String label = "";
	private String date = "";

	private boolean enabled = true;
	private boolean locked = false;
	private boolean alarmSet = false;
	private boolean showWeekends = true;
	private boolean showTimes = false;
	private boolean compact = false;
	private boolean today = false;
	private boolean past = false;
	private int dayIndex = 0;
	private Calendar calendar;
	/**
	 * Raw ArrayList, so the compiler checks no element type for what is stored or read.
	 */
	private ArrayList entries = new ArrayList();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public void setDayIndex(int dayIndex) {
		this.dayIndex = dayIndex;
	}

	public int getDayIndex() {
		return dayIndex;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

	public String getDate() {
		return date;
	}

	public void setToday(boolean today) {
		this.today = today;
	}

	public void setPast(boolean past) {
		this.past = past;
	}

	public boolean isToday() {
		return today;
	}

	public ArrayList getEntries() {
		return entries;
	}

	public boolean isPast() {
		return past;
	}

	/**
	 * Clears first, then copies, keeping the same list object. Passing this list itself empties it
	 * before the copy, and a null argument throws after the list has already been cleared.
	 */
	public void setEntries(ArrayList archTodo) {
		entries.clear();
		entries.addAll(archTodo);
	}

}
