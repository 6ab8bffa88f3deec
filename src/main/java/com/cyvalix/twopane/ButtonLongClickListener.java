package com.cyvalix.twopane;

import android.content.ContentValues;
import android.view.View;
import android.widget.Button;

import com.cyvalix.WeekPlanApp;
import com.cyvalix.activity.DashboardTwoPaneActivity;
import com.cyvalix.db.TodoStore;
import com.cyvalix.model.PlanSettings;

import java.util.Iterator;

class ButtonLongClickListener
    implements android.view.View.OnLongClickListener
{
    final TwoPaneWeekFragment fragment;
    private final Button button;

    ButtonLongClickListener(TwoPaneWeekFragment owner, Button dayButton)
    {
        fragment = owner;
        button = dayButton;
    }

    /**
     * Long press on a day button, whose id indexes fragment.days. Pending shared text takes
     * priority over a pending copy, and copy takes priority over cut.
     */
    @Override
	public boolean onLongClick(View view)
    {
        // At most one branch sets each flag, and the flags decide what happens after the store is
        // closed.
        boolean finishActivity = false;
        boolean refresh = false;
        // The button id is an index into fragment.days; for example, id 3 pastes into the fourth
        // day.
        int i = button.getId();
        PlanSettings planSettings = (PlanSettings) fragment.days.get(i);
        TodoStore store = new TodoStore(fragment.getActivity());
        store.open();
		if (WeekPlanApp.sharedTextPending && WeekPlanApp.sharedText != null) {
			ContentValues todo = new ContentValues();
			todo.put("desc", WeekPlanApp.sharedText);
			todo.put("date", planSettings.getDate());
			todo.put("time", "23:59");
			todo.put("time_set", 0);
			todo.put("active", 1);
			store.insertEntry("todo", todo);
			WeekPlanApp.sharedTextPending = false;
			WeekPlanApp.sharedText = null;
			finishActivity = true;
		} else
        if(DashboardTwoPaneActivity.copyPending && DashboardTwoPaneActivity.pendingEntryId != -1)
        {
            // A pendingEntryId of -1 means nothing is pending; resetting it to -1 after the paste
            // stops the same paste from repeating.
            store.copyEntry(DashboardTwoPaneActivity.pendingEntryId, planSettings.getDate());
            DashboardTwoPaneActivity.copyPending = false;
            DashboardTwoPaneActivity.pendingEntryId = -1;
            refresh = true;
        } else
        if(DashboardTwoPaneActivity.cutPending && DashboardTwoPaneActivity.pendingEntryId != -1)
        {
            // A cut is a move: only the entry's date column is rewritten, so its other fields stay
            // as they were.
            ContentValues values = new ContentValues();
            values.put("date", planSettings.getDate());
            store.updateEntry(values, DashboardTwoPaneActivity.pendingEntryId);
            DashboardTwoPaneActivity.cutPending = false;
            DashboardTwoPaneActivity.pendingEntryId = -1;
            refresh = true;
        }
        // The store is closed before the activity is finished or the rows are re-rendered.
        store.close();
        if(finishActivity)
		{
			fragment.getActivity().finish();
		}
		else if(refresh)
		{
			// Move the lock from the previously locked day to this one
			for(Iterator iterator = fragment.days.iterator(); iterator.hasNext();)
			{
				// The loop unlocks only the first locked day it finds and then stops.
				PlanSettings day = (PlanSettings)iterator.next();
				if(day.isLocked())
				{
					day.setLocked(false);
					break;
				}
			}

			// The target day is locked whether or not a previously locked day was found.
			planSettings.setLocked(true);
			fragment.renderRows();
		}
		// Returning true consumes the long press even when nothing was pending.
		return true;
	}        
}
