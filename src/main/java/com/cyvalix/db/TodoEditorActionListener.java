/*
 * Commits an in-place edit when the keyboard's Done action fires. Non-empty text is saved as the
 * entry's desc, while empty text deletes the entry and refreshes the list. Either way, the
 * keyboard and the input are hidden, the text is copied to the title view, and the title is shown
 * single-line again with the row re-enabled.
 */
package com.cyvalix.db;

import android.content.ContentValues;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cyvalix.model.EditorState;
import com.cyvalix.ui.KeyAwareEditText;

class TodoEditorActionListener implements TextView.OnEditorActionListener {

	final TodoListAdapter adapter;

	private final KeyAwareEditText input;
	private final TextView textView;
	private final EditorState row;

	TodoEditorActionListener(final TodoListAdapter adapter,
			final KeyAwareEditText input, final TextView textView,
			final EditorState row) {

		this.adapter = adapter;
		this.input = input;
		this.textView = textView;
		this.row = row;

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_DONE) {
			String text = input.getText().toString();
			if (text.length() > 0) {
				ContentValues cv = new ContentValues();
				cv.put("desc", text);

				// The input view's id is the entry id in the store.
				adapter.updateEntry(cv, input.getId());
			} else {
				adapter.deleteEntry(input.getId());
				adapter.notifyDataSetChanged();
			}
			InputMethodManager imm = (InputMethodManager) adapter.context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

			input.setVisibility(View.GONE);

			textView.setText(input.getText().toString());
			textView.setVisibility(View.VISIBLE);

			row.setEnabled(true);
			textView.setSingleLine();

		}

		// Returning false lets the TextView apply its default handling for the action as well.
		return false;

	}

}
