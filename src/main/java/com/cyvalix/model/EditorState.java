package com.cyvalix.model;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Per-row editor flags plus the views bound to that row. Active and enabled start true, editable
 * starts false, and index is 0 until set.
 */
public class EditorState {

	private boolean active = true;
	private boolean editable;
	private boolean changed = false;
	private boolean enabled = true;
	private boolean focused = false;
	private boolean selected = false;
	private boolean pending = false;
	private boolean readOnly = false;

	private int index;

	private String text = "";
	/**
	 * Views are held by reference only and stay null until their setters run.
	 */
	private TextView titleView;
	private EditText inputView;

	public void setIndex(final int index) {
		this.index = index;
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

	public int getIndex() {
		return index;
	}

	/**
	 * Flips active, so calling it twice restores the earlier value.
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

	public void setEditable(final boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setReadOnly(final boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
