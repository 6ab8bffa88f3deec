/*
 * A focus listener holding its adapter that takes no action when focus changes either way.
 */
package com.cyvalix.db;

import android.view.View;

class EmptyFocusListener implements View.OnFocusChangeListener {

	final TodoListAdapter adapter;

	EmptyFocusListener(final TodoListAdapter adapter) {
		this.adapter = adapter;

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

}
