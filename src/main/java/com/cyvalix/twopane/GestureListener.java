package com.cyvalix.twopane;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvalix.R;
import com.cyvalix.model.EditorState;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Routes gestures for one entry. `selected` is the entry this detector belongs to, and `items`
 * holds the entries whose state is reset on every tap.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final TwoPaneWeekFragment fragment;
    private final ArrayList items;
    private final EditorState selected;

    GestureListener(TwoPaneWeekFragment owner, ArrayList list, EditorState state) {
        fragment = owner;
        items = list;
        selected = state;
    }

    /**
     * Double tap first returns every listed entry to its collapsed, title-only state, then opens
     * the tapped entry's input. Because the reset runs first, the tapped entry still ends up in
     * edit mode if it is also in the list.
     */
    @Override
	public boolean onDoubleTap(MotionEvent event)
    {
        Iterator iterator = items.iterator();
        do
        {
            if(!iterator.hasNext())
            {
                // Switch the tapped entry into multi-line edit mode
                selected.getTitleView().setVisibility(View.GONE);
                selected.getInputView().setVisibility(View.VISIBLE);
                selected.setFocused(true);
                selected.setEnabled(false);
                selected.getInputView().setSingleLine(false);
                selected.setSelected(false);
                selected.getInputView().setImeOptions(EditorInfo.IME_ACTION_DONE);
                selected.getInputView().requestFocus();
                // Puts the caret after the existing text. For example, a 12-character title gets
                // the caret at position 12.
                selected.getInputView().setSelection(selected.getInputView().getText().length());
                ((InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(selected.getInputView(), InputMethodManager.SHOW_IMPLICIT);
                return true;
            }
            EditorState item = (EditorState)iterator.next();
            if(selected.getId() != item.getId())
                item.setSelected(false);
            item.getTitleView().setVisibility(View.VISIBLE);
            item.getTitleView().setSingleLine(true);
            item.setEnabled(true);
            item.getTitleView().setEllipsize(TextUtils.TruncateAt.END);
            item.getInputView().setVisibility(View.GONE);
            item.setFocused(false);
            item.setEnabled(true);
            item.setSelected(false);
            item.getInputView().setSingleLine(true);
        } while(true);
    }

    /**
     * Long press copies the title to the clipboard and opens the copy/cut/share action mode for
     * this entry.
     */
    @Override
	public void onLongPress(MotionEvent event)
    {
        // Below API 11 only the android.text clipboard exists. From API 11 on, the clip carries
        // the label "Week Plan".
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            ((ClipboardManager)fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setText(selected.getTitleView().getText());
        else
            ((android.content.ClipboardManager)fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Week Plan", selected.getTitleView().getText()));
        fragment.getSherlockActivity().startActionMode(new ActionCallback(this, selected));
    }

    /**
     * Single tap collapses and unfocuses every other entry, then toggles or expands the tapped
     * one. It returns true to consume the tap.
     */
    @Override
	public boolean onSingleTapConfirmed(MotionEvent event)
    {
        Log.d(fragment.logTag, "onSingleTapConfirmed: " + event.toString());
        Log.v("TEXTVIEW", "OnClickListener");
        Iterator iterator = items.iterator();
        do
        {
            if(!iterator.hasNext())
            {
                if(selected.isEnabled() && !selected.isSelected() && selected.getTitleView().getLayout().getEllipsisCount(0) != 0)
                {
                    if(!selected.isActive())
                    {
                        selected.toggleActive();
                        // Clears only the strike-through bit and keeps every other paint flag.
                        selected.getTitleView().setPaintFlags(selected.getTitleView().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        selected.getTitleView().setTextColor(fragment.getActivity().getResources().getColor(R.color.White));
                        ContentValues values = new ContentValues();
                        if(selected.isActive())
                            values.put("active", 1);
                        else
                            values.put("active", 0);
                        // The row is keyed by the title view's id, and active is stored as 1 or 0.
                        fragment.updateTodo(values, selected.getTitleView().getId());
                    } else
                    {
                        selected.setSelected(true);
                        selected.setEnabled(false);
                        selected.getTitleView().setSingleLine(false);
                    }
                } else
                if(!selected.isSelected() && selected.getTitleView().getLayout().getEllipsisCount(0) == 0)
                {
                    // This branch is for a collapsed entry with nothing ellipsized. Each tap flips
                    // active: an inactive entry is struck through and gray, an active one is plain
                    // and white.
                    selected.toggleActive();
                    if(selected.isActive())
                    {
                        selected.getTitleView().setPaintFlags(selected.getTitleView().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        selected.getTitleView().setTextColor(fragment.getActivity().getResources().getColor(R.color.White));
                    } else
                    {
                        selected.getTitleView().setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | selected.getTitleView().getPaintFlags());
                        selected.getTitleView().setTextColor(fragment.getActivity().getResources().getColor(R.color.Gray));
                    }
                    ContentValues values = new ContentValues();
                    if(selected.isActive())
                        values.put("active", 1);
                    else
                        values.put("active", 0);
                    fragment.updateTodo(values, selected.getTitleView().getId());
                } else
                if(selected.isSelected())
                {
                    // An already expanded entry toggles the same way, and the rows are re-rendered
                    // as well.
                    selected.toggleActive();
                    if(selected.isActive())
                    {
                        selected.getTitleView().setPaintFlags(selected.getTitleView().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        selected.getTitleView().setTextColor(fragment.getActivity().getResources().getColor(R.color.White));
                    } else
                    {
                        selected.getTitleView().setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | selected.getTitleView().getPaintFlags());
                        selected.getTitleView().setTextColor(fragment.getActivity().getResources().getColor(R.color.Gray));
                    }
                    ContentValues values = new ContentValues();
                    if(selected.isActive())
                        values.put("active", 1);
                    else
                        values.put("active", 0);
                    fragment.updateTodo(values, selected.getTitleView().getId());
                    fragment.renderRows();
                }
                break;
            }
            EditorState item = (EditorState)iterator.next();
            item.setEnabled(true);
            if(selected.getId() != item.getId())
            {
                item.setSelected(false);
                // Only a focused entry has an open input, so the keyboard is hidden before that
                // input is removed.
                if(item.isFocused())
                {
                    EditText inputView = item.getInputView();
                    ((InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    inputView.setVisibility(View.GONE);
                    item.setFocused(false);
                }
            }
            TextView titleView = item.getTitleView();
            titleView.setSingleLine(true);
            item.setEnabled(true);
            titleView.setVisibility(View.VISIBLE);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        } while(true);
        return true;
    }

    @Override
	public boolean onSingleTapUp(MotionEvent event)
    {
        return super.onSingleTapUp(event);
    }

}
