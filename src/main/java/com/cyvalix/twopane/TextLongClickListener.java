package com.cyvalix.twopane;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyvalix.model.PlanSettings;

class TextLongClickListener
    implements android.view.View.OnLongClickListener
{
    final TwoPaneWeekFragment fragment;
    private final PlanSettings entry;
    private final EditText textView;

    TextLongClickListener(TwoPaneWeekFragment owner, PlanSettings planSettings, EditText text)
    {
        fragment = owner;
        entry = planSettings;
        textView = text;
    }

    @Override
	public boolean onLongClick(View view)
    {
        fragment.handlePendingAction(entry);
        ((InputMethodManager)fragment.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(textView.getWindowToken(), 0);
        return true;
    }
}
