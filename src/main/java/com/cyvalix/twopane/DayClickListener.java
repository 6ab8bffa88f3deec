/*
 * Handles a tap on a day's name button by making that day the only locked day in the fragment's
 * week list and redrawing every row. The button's id must be the day's index in that list, as
 * bindDayRow sets it.
 */
package com.cyvalix.twopane;

import android.view.View;
import android.widget.Button;

import com.cyvalix.model.PlanSettings;

class DayClickListener implements android.view.View.OnClickListener {
		final TwoPaneWeekFragment fragment;

		private final Button button;

	DayClickListener(TwoPaneWeekFragment twoPaneWeekFragment,
				Button button) {
			super();
			fragment = twoPaneWeekFragment;
			this.button = button;
		}

		@Override
		public void onClick(View v) {
			int id = button.getId();
			PlanSettings day = (PlanSettings) fragment.days.get(id);
			for (int i = 0; i < fragment.days.size(); i++) {
				PlanSettings iter = (PlanSettings) fragment.days.get(i);
				if (iter.isLocked()) {
					iter.setLocked(false);
					
				}
			}
			day.setLocked(true);
			fragment.renderRows();

		}
	}
