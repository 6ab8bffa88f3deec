/*
 * Holds the editing state of one row: boolean flags read and written through plain accessors, the
 * row's text, and the title and input views bound to that row, so callers can reach the widgets
 * through the state object.
 */
package com.cyvalix.model;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Per-row editor flags plus the views bound to that row. Active and enabled start true, past
 * starts false, and id is 0 until set.
 */
public class EditorState {

	private boolean active = true;
	private boolean past;
	private boolean changed = false;
	private boolean enabled = true;
	private boolean focused = false;
	private boolean selected = false;
	private boolean pending = false;
	private boolean timed = false;

	private int id;

	/**
	 * Starts as an empty string, so getText returns non-null until setText is given null.
	 */
	private String text = "";
	/**
	 * Both view references are stored as given and never checked or cleared here, so their getters
	 * return null until the setters run.
	 */
	private TextView titleView;
	private EditText inputView;

	public void setId(final int id) {
		this.id = id;
	}

	public void setInputView(final EditText inputView) {
		this.inputView = inputView;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public void setTitleView(final TextView titleView) {
		this.titleView = titleView;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public String getText() {
		return text;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setFocused(final boolean focused) {
		this.focused = focused;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public int getId() {
		return id;
	}

	/**
	 * Flips active in place, so two calls restore it, e.g. true to false and back to true.
	 */
	public void toggleActive() {
		this.active = !this.active;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public EditText getInputView() {
		return inputView;
	}

	public void setPast(final boolean past) {
		this.past = past;
	}

	public boolean isPast() {
		return past;
	}

	public void setTimed(final boolean timed) {
		this.timed = timed;
	}

	public boolean isTimed() {
		return timed;
	}
}
