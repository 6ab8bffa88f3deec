package com.cyvalix.db;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cyvalix.R;
import com.cyvalix.model.EditorState;

import java.util.ArrayList;

class TodoGestureListener extends GestureDetector.SimpleOnGestureListener {

	final TodoListAdapter adapter;

	private final ArrayList rows;
	private final EditorState row;

	TodoGestureListener(final TodoListAdapter adapter, final ArrayList rows,
			final EditorState row) {

		this.adapter = adapter;
		this.rows = rows;
		this.row = row;

	}

	@Override
	public void onLongPress(MotionEvent e) {

		// Before Honeycomb, only the text ClipboardManager exists; later versions take a ClipData
		// labelled "Week Plan".
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) adapter.context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(row.getTitleView().getText());
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) adapter.context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData
					.newPlainText("Week Plan", row.getTitleView().getText());
			clipboard.setPrimaryClip(clip);
		}

		((SherlockFragmentActivity) adapter.context)
				.startActionMode(new TodoActionModeCallback(this, row));

		Log.d(adapter.tag, "onLong: " + e.toString());

	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Every row, this one included, is first returned to its closed state, with the title
		// single-line and ellipsized, the input hidden, and the row not focused or selected. That
		// leaves only this row editing afterwards.
		for (EditorState editorstate : (ArrayList<EditorState>) rows) {
			editorstate.setEnabled(true);
			if (row.getId() != editorstate.getId()) {
				editorstate.setSelected(false);
			}

			TextView textview = editorstate.getTitleView();
			textview.setVisibility(View.VISIBLE);
			textview.setSingleLine(true);
			editorstate.setEnabled(true);
			textview.setEllipsize(TextUtils.TruncateAt.END);
			EditText edittext = editorstate.getInputView();
			edittext.setVisibility(View.GONE);
			editorstate.setFocused(false);
			editorstate.setEnabled(true);
			editorstate.setSelected(false);
			edittext.setSingleLine(true);
		}
		// The row swaps to its multi-line input and is marked focused, which is the state
		// onBackPressed clears.
		row.getTitleView().setVisibility(View.GONE);
		row.getInputView().setVisibility(View.VISIBLE);
		row.setFocused(true);
		row.setEnabled(false);
		row.getInputView().setSingleLine(false);
		row.setSelected(false);

		row.getInputView().requestFocus();
		// Puts the caret after the last character before asking for the keyboard; SHOW_IMPLICIT
		// makes that request a hint rather than forced.
		row.getInputView().setSelection(row.getInputView().getText().length());

		InputMethodManager keyboard = (InputMethodManager) adapter.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(row.getInputView(),
				InputMethodManager.SHOW_IMPLICIT);
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Fires only once the detector has ruled out a double tap, so opening an editor never also
		// toggles the row.
		Log.d(adapter.tag, "onSingleTapConfirmed: " + e.toString());
		Log.v("TEXTVIEW", "OnClickListener");

		// Other rows lose selection, and any open editor among them has its keyboard and input
		// hidden without its text being saved. Every title is reset to single-line with an end
		// ellipsis before the tapped row is judged.
		for (EditorState editorstate : (ArrayList<EditorState>) rows) {
			editorstate.setEnabled(true);
			if (row.getId() != editorstate.getId()) {
				editorstate.setSelected(false);
				if (editorstate.isFocused()) {
					final EditText input = editorstate.getInputView();

					InputMethodManager imm = (InputMethodManager) adapter.context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

					input.setVisibility(View.GONE);
					editorstate.setFocused(false);

				}
			}

			TextView textview = editorstate.getTitleView();
			textview.setSingleLine(true);
			editorstate.setEnabled(true);
			textview.setVisibility(View.VISIBLE);
			textview.setEllipsize(TextUtils.TruncateAt.END);

		}
		// getEllipsisCount(0) tests whether the title's first line is cut off. On a truncated,
		// unselected title, an inactive row is reactivated and saved, while an active row is only
		// expanded and marked selected.
		if (row.isEnabled() && !row.isSelected()
				&& row.getTitleView().getLayout().getEllipsisCount(0) != 0) {
			if (!row.isActive()) {
				row.toggleActive();

				row.getTitleView()
						.setPaintFlags(
								row.getTitleView().getPaintFlags()
										& ~Paint.STRIKE_THRU_TEXT_FLAG);
				row.getTitleView().setTextColor(
						adapter.context.getResources().getColor(R.color.White));

				ContentValues cv = new ContentValues();
				if (row.isActive())
					cv.put("active", 1);
				else
					cv.put("active", 0);

				adapter.updateEntry(cv, row.getTitleView().getId());
			} else {

				row.setSelected(true);
				row.setEnabled(false);
				row.getTitleView().setSingleLine(false);

			}
		} else if (!row.isSelected()
				&& row.getTitleView().getLayout().getEllipsisCount(0) == 0) {

			// A title that fits is toggled at once: inactive rows get a strike-through and gray
			// text, active rows plain white, and the state is saved.
			row.toggleActive();

			if (row.isActive()) {
				row.getTitleView()
						.setPaintFlags(
								row.getTitleView().getPaintFlags()
										& ~Paint.STRIKE_THRU_TEXT_FLAG);
				row.getTitleView().setTextColor(
						adapter.context.getResources().getColor(R.color.White));
			} else {

				row.getTitleView().setPaintFlags(
						row.getTitleView().getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);

				row.getTitleView()
						.setTextColor(
								adapter.context.getResources().getColor(
										R.color.Gray));
			}

			ContentValues cv = new ContentValues();
			if (row.isActive())
				cv.put("active", 1);
			else
				cv.put("active", 0);

			adapter.updateEntry(cv, row.getTitleView().getId());

		} else if (row.isSelected()) {

			// An expanded row toggles the same way, then the list refreshes to redraw it. For
			// example, an active truncated title takes one tap to expand and a second to toggle.
			row.toggleActive();

			if (row.isActive()) {
				row.getTitleView()
						.setPaintFlags(
								row.getTitleView().getPaintFlags()
										& ~Paint.STRIKE_THRU_TEXT_FLAG);
				row.getTitleView().setTextColor(
						adapter.context.getResources().getColor(R.color.White));
			} else {

				row.getTitleView().setPaintFlags(
						row.getTitleView().getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);

				row.getTitleView()
						.setTextColor(
								adapter.context.getResources().getColor(
										R.color.Gray));

			}

			ContentValues cv = new ContentValues();
			if (row.isActive())
				cv.put("active", 1);
			else
				cv.put("active", 0);
			adapter.updateEntry(cv, row.getTitleView().getId());
			adapter.notifyDataSetChanged();
		}

		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// The default returns false; taps are acted on in onSingleTapConfirmed instead.
		return super.onSingleTapUp(e);
	}

}
