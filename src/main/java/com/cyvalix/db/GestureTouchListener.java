/*
 * Forwards each touch on a row to a GestureDetector and returns false, so the view's own touch
 * handling still receives the event.
 */
package com.cyvalix.db;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {

	final TodoListAdapter adapter;

	private final GestureDetector detector;

	GestureTouchListener(final TodoListAdapter adapter,
			final GestureDetector detector) {
		this.adapter = adapter;
		this.detector = detector;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		return false;
	}

}
