/*
 * An edit field that asks its adapter to redraw the list when Back reaches it ahead of the
 * keyboard, then continues with the normal Back handling.
 */
package com.cyvalix.db;

import android.content.Context;
import android.view.KeyEvent;

import com.cyvalix.ui.KeyAwareEditText;

class BackKeyEditText extends KeyAwareEditText {

	final TodoListAdapter adapter;

	BackKeyEditText(final TodoListAdapter adapter, Context context) {
		super(context);
		this.adapter = adapter;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			adapter.notifyDataSetChanged();
		}
		return super.onKeyPreIme(keyCode, event);
	}

}
