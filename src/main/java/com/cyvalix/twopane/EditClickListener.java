package com.cyvalix.twopane;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvalix.model.PlanSettings;

class EditClickListener
    implements android.view.View.OnClickListener
{
    final TwoPaneWeekFragment fragment;
    private final LinearLayout contentWrapper;
    private final EditText editText;
    private final PlanSettings entry;

    EditClickListener(TwoPaneWeekFragment owner, EditText text, PlanSettings planSettings, LinearLayout layout)
    {
        fragment = owner;
        editText = text;
        entry = planSettings;
        contentWrapper = layout;
    }

    @Override
	public void onClick(View view)
    {
        // Trimming removes surrounding whitespace, so "  milk " is passed on as "milk".
        String todo = editText.getText().toString().trim();
        Log.v("Store", todo + "==" + editText.getId());
        fragment.addTodoFromInput(todo, entry);
        // The list is rebuilt with the day's current lock state before renderRows refreshes every
        // row.
        fragment.populateTodos(entry.getEntries(), editText, contentWrapper, entry.isLocked());
        fragment.renderRows();
    }
}
