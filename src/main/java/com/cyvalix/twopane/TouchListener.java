/*
 * Feeds every touch on a view into a GestureDetector, so taps, double taps and long presses reach
 * its listener, such as GestureListener.
 */
package com.cyvalix.twopane;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class TouchListener
    implements android.view.View.OnTouchListener
{
    final TwoPaneWeekFragment fragment;
    private final GestureDetector gestureDetector;

    TouchListener(TwoPaneWeekFragment owner, GestureDetector detector)
    {
        fragment = owner;
        gestureDetector = detector;
    }

    @Override
	public boolean onTouch(View view, MotionEvent event)
    {
        gestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
