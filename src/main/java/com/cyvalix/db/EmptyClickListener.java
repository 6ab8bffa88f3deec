/*
 * A click listener that keeps a reference to its adapter and ignores every click.
 */
package com.cyvalix.db;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {

	final TodoListAdapter adapter;

	EmptyClickListener(final TodoListAdapter adapter) {

		this.adapter = adapter;

	}

	@Override
	public void onClick(View view) {

	}

}
