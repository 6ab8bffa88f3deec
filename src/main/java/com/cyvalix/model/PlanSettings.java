package com.cyvalix.model;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Plain settings holder. Label and note start as empty strings rather than null, and the entries
 * list is created once and never replaced.
 */
public class PlanSettings {

	private String label = "";
	private String note = "";

	private boolean enabled = true;
	private boolean locked = false;
	private boolean alarmSet = false;
	private boolean showWeekends = true;
	private boolean showTimes = false;
	private boolean compact = false;
	private boolean subscribed = false;
	private boolean premium = false;
	private int weekFirstDay = 0;
	private Calendar calendar;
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

	public void setWeekFirstDay(int weekFirstDay) {
		this.weekFirstDay = weekFirstDay;
	}

	public int getWeekFirstDay() {
		return weekFirstDay;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

	public String getNote() {
		return note;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	/**
	 * Returns the live list, so callers' changes show up here.
	 */
	public ArrayList getEntries() {
		return entries;
	}

	public boolean isPremium() {
		return premium;
	}

	/**
	 * Copies into the existing list so earlier references stay valid. Passing the list from
	 * getEntries empties it, because clear runs before addAll.
	 */
	public void setEntries(ArrayList archTodo) {
		entries.clear();
		entries.addAll(archTodo);
	}

}
