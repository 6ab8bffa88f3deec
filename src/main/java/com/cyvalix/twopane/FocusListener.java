package com.cyvalix.twopane;

import android.view.View;

class FocusListener
    implements android.view.View.OnFocusChangeListener
{
    final TwoPaneWeekFragment fragment;

    FocusListener(TwoPaneWeekFragment owner)
    {
        fragment = owner;
    }

    /**
     * Empty, so focus changes on views using this listener do nothing.
     */
    @Override
	public void onFocusChange(View view, boolean hasFocus)
    {
    }
}
