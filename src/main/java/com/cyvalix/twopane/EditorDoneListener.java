package com.cyvalix.twopane;

import android.content.ContentValues;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cyvalix.model.EditorState;
import com.cyvalix.ui.KeyAwareEditText;

class EditorDoneListener
    implements android.widget.TextView.OnEditorActionListener
{
    final TwoPaneWeekFragment fragment;
    private final EditorState item;
    private final KeyAwareEditText inputView;
    private final TextView textView;

    EditorDoneListener(TwoPaneWeekFragment owner, KeyAwareEditText input, TextView title, EditorState state)
    {
        fragment = owner;
        inputView = input;
        textView = title;
        item = state;
    }

    @Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        // The Done check comes first, so the key event is read only when the action id is
        // something else.
        if(actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
        {
            // The input view's id is the entry id used for both update and delete. The text is not
            // trimmed, so a lone space counts as non-empty and is saved.
            String todo = inputView.getText().toString();
            if(todo.length() > 0)
            {
                ContentValues values = new ContentValues();
                values.put("desc", todo);
                fragment.updateTodo(values, inputView.getId());
            } else
            {
                fragment.deleteTodo(inputView.getId());
                fragment.renderRows();
            }
            ((InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            inputView.setVisibility(View.GONE);
            // The title copies the input text, so it shows the edit without a reload.
            textView.setText(inputView.getText().toString());
            textView.setVisibility(View.VISIBLE);
            item.setEnabled(true);
            textView.setSingleLine();
        }
        // Returning false leaves the action to the text view's default handling as well.
        return false;
    }
}
