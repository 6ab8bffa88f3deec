package com.cyvalix.twopane;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvalix.model.PlanSettings;

class EditorSaveListener
    implements android.widget.TextView.OnEditorActionListener
{
    final TwoPaneWeekFragment fragment;
    private final LinearLayout contentWrapper;
    private final EditText editText;
    private final PlanSettings entry;

    EditorSaveListener(TwoPaneWeekFragment owner, EditText text, PlanSettings planSettings, LinearLayout layout)
    {
        fragment = owner;
        editText = text;
        entry = planSettings;
        contentWrapper = layout;
    }

    @Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {	
		// Only IME_ACTION_DONE triggers a save; Enter key events and other actions pass through
		// unchanged.
		if(actionId == EditorInfo.IME_ACTION_DONE	){
       		 // Unlike the click path in EditClickListener, the text is passed on untrimmed.
       		 String todo = editText.getText().toString();
			 Log.v("Store",todo);
			 fragment.addTodoFromInput(todo, entry);
			 fragment.populateTodos(entry.getEntries(), editText, contentWrapper, entry.isLocked());
			 fragment.renderRows();
		}
        // Returns false even after saving, so the editor's default Done handling also runs.
        return false;
    }
}
