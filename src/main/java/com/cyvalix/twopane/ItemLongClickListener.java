/*
 * Long-press listener that passes the day's PlanSettings to the fragment's handlePendingAction. It
 * then hides the soft keyboard tied to the window of the day's input field.
 */
package com.cyvalix.twopane;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyvalix.model.PlanSettings;

class ItemLongClickListener
    implements android.view.View.OnLongClickListener
{
    final TwoPaneWeekFragment fragment;
    private final PlanSettings entry;
    private final EditText textView;

    ItemLongClickListener(TwoPaneWeekFragment owner, PlanSettings planSettings, EditText text)
    {
        fragment = owner;
        entry = planSettings;
        textView = text;
    }

    @Override
	public boolean onLongClick(View view)
    {
        fragment.handlePendingAction(entry);
        ((InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textView.getWindowToken(), 0);
        // Returning true consumes the long press, so no click or context menu follows it.
        return true;
    }
}
