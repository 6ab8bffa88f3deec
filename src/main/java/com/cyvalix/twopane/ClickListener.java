/*
 * Click listener that keeps its fragment but takes no action when a view is clicked.
 */
package com.cyvalix.twopane;

import android.view.View;

class ClickListener
    implements android.view.View.OnClickListener
{
    final TwoPaneWeekFragment fragment;

    ClickListener(TwoPaneWeekFragment owner)
    {
        fragment = owner;
    }

    @Override
	public void onClick(View view)
    {
    }
}
