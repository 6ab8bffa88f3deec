/*
 * KeyAwareEditText that keeps a reference to its fragment and leaves pre-IME key handling to the
 * parent class.
 */
package com.cyvalix.twopane;

import android.content.Context;
import android.view.KeyEvent;

class TodoEditText extends com.cyvalix.ui.KeyAwareEditText
{
	final TwoPaneWeekFragment fragment;

	TodoEditText(TwoPaneWeekFragment owner,
			Context context)
	{
		super(context);
		fragment = owner;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		event.getKeyCode();
		return super.onKeyPreIme(keyCode, event);
	}
}
