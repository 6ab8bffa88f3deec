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
 * Routes gestures for the entry this detector belongs to; `items`
 * holds the entries whose state is reset on every tap.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * The owning fragment provides the activity, system services, persistence calls and the log
     * tag.
     */
    final TwoPaneWeekFragment fragment;
    /**
     * Shared list of every entry's state; it is a raw type, so elements are cast to EditorState.
     */
    private final ArrayList items;
    private final EditorState entry;

    GestureListener(TwoPaneWeekFragment owner, ArrayList list, EditorState state) {
        fragment = owner;
        items = list;
        entry = state;
    }

    @Override
	public boolean onDoubleTap(MotionEvent event)
    {
        // The do/while visits each item in turn. Once the iterator is exhausted, the tapped entry
        // enters edit mode and the method returns; that return is the loop's only exit.
        Iterator iterator = items.iterator();
        do
        {
            if(!iterator.hasNext())
            {
                // Switch the tapped entry into multi-line edit mode
                entry.getTitleView().setVisibility(View.GONE);
                entry.getInputView().setVisibility(View.VISIBLE);
                entry.setFocused(true);
                entry.setEnabled(false);
                // The input becomes multi-line, and its IME action is set to Done.
                entry.getInputView().setSingleLine(false);
                entry.setSelected(false);
                entry.getInputView().setImeOptions(EditorInfo.IME_ACTION_DONE);
                entry.getInputView().requestFocus();
                // Puts the cursor after the existing text; for example, for "buy milk" the
                // selection is 8, so typing appends.
                entry.getInputView().setSelection(entry.getInputView().getText().length());
                ((InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(entry.getInputView(), InputMethodManager.SHOW_IMPLICIT);
                return true;
            }
            EditorState item = (EditorState)iterator.next();
            if(entry.getId() != item.getId())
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

    @Override
	public void onLongPress(MotionEvent event)
    {
        // Before Honeycomb only android.text.ClipboardManager with setText is available; newer
        // devices use the content ClipboardManager with a labelled plain-text ClipData.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            ((ClipboardManager)fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setText(entry.getTitleView().getText());
        else
            ((android.content.ClipboardManager)fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Week Plan", entry.getTitleView().getText()));
        // The clipboard copy happens on every long press, before the share/copy/cut menu appears.
        fragment.getSherlockActivity().startActionMode(new ActionCallback(this, entry));
    }

    @Override
	public boolean onSingleTapConfirmed(MotionEvent event)
    {
        Log.d(fragment.logTag, "onSingleTapConfirmed: " + event.toString());
        Log.v("TEXTVIEW", "OnClickListener");
        // Same reset loop as for double tap. Other items are deselected, and any open input view
        // is closed with its keyboard hidden. Every item gets its single-line ellipsized title
        // back and is re-enabled.
        Iterator iterator = items.iterator();
        do
        {
            if(!iterator.hasNext())
            {
                // After the reset, one of three cases is chosen from the selection state and from
                // whether the first title line is ellipsized (getEllipsisCount(0) != 0 means the
                // text is cut off). In case one, the entry is enabled, unselected and truncated.
                // If it is inactive, it becomes active with a white title and no strike-through.
                // If it is already active, it is selected and expanded to multiple lines.
                if(entry.isEnabled() && !entry.isSelected() && entry.getTitleView().getLayout().getEllipsisCount(0) != 0)
                {
                    if(!entry.isActive())
                    {
                        entry.toggleActive();
                        // Clears only the strike-through bit and keeps every other paint flag.
                        entry.getTitleView().setPaintFlags(entry.getTitleView().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        entry.getTitleView().setTextColor(fragment.getActivity().getResources().getColor(R.color.White));
                        ContentValues values = new ContentValues();
                        // The stored active column mirrors the in-memory flag as 1 or 0 and is
                        // keyed by the title view's id.
                        if(entry.isActive())
                            values.put("active", 1);
                        else
                            values.put("active", 0);
                        fragment.updateTodo(values, entry.getTitleView().getId());
                    } else
                    {
                        entry.setSelected(true);
                        entry.setEnabled(false);
                        entry.getTitleView().setSingleLine(false);
                    }
                } else
                if(!entry.isSelected() && entry.getTitleView().getLayout().getEllipsisCount(0) == 0)
                {
                    entry.toggleActive();
                    if(entry.isActive())
                    {
                        entry.getTitleView().setPaintFlags(entry.getTitleView().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        entry.getTitleView().setTextColor(fragment.getActivity().getResources().getColor(R.color.White));
                    } else
                    {
                        // OR adds the strike-through bit and keeps every existing paint flag.
                        entry.getTitleView().setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | entry.getTitleView().getPaintFlags());
                        entry.getTitleView().setTextColor(fragment.getActivity().getResources().getColor(R.color.Gray));
                    }
                    ContentValues values = new ContentValues();
                    if(entry.isActive())
                        values.put("active", 1);
                    else
                        values.put("active", 0);
                    fragment.updateTodo(values, entry.getTitleView().getId());
                } else
                if(entry.isSelected())
                {
                    entry.toggleActive();
                    if(entry.isActive())
                    {
                        entry.getTitleView().setPaintFlags(entry.getTitleView().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        entry.getTitleView().setTextColor(fragment.getActivity().getResources().getColor(R.color.White));
                    } else
                    {
                        entry.getTitleView().setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | entry.getTitleView().getPaintFlags());
                        entry.getTitleView().setTextColor(fragment.getActivity().getResources().getColor(R.color.Gray));
                    }
                    ContentValues values = new ContentValues();
                    if(entry.isActive())
                        values.put("active", 1);
                    else
                        values.put("active", 0);
                    fragment.updateTodo(values, entry.getTitleView().getId());
                    fragment.renderRows();
                }
                // The break leaves the do/while; the loop has no other exit.
                break;
            }
            EditorState item = (EditorState)iterator.next();
            item.setEnabled(true);
            if(entry.getId() != item.getId())
            {
                item.setSelected(false);
                // A focused item still has its input view open from a double tap, so its keyboard
                // is hidden and it goes back to showing only its title.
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
        // Defers to the base class; taps are handled in onSingleTapConfirmed, which
        // GestureDetector delivers only after ruling out a double tap.
        return super.onSingleTapUp(event);
    }

}
