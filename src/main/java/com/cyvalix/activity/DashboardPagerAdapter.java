/*
 * Supplies the dashboard pager with exactly three pre-built CalendarWeekFragments taken from the
 * given array, and never creates new ones.
 */
package com.cyvalix.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyvalix.twopane.CalendarWeekFragment;

public class DashboardPagerAdapter extends FragmentPagerAdapter {

     CalendarWeekFragment[] fragments;
     final DashboardActivity activity;
    public DashboardPagerAdapter(final DashboardActivity activity,FragmentManager fm, CalendarWeekFragment[]  days) {
        super(fm);
        this.activity = activity;
        fragments = days;
    }

    @Override
    public int getCount() {
        // Fixed at three to match the previous, current and next week layout the page-change
        // listener relies on; the array must hold at least three entries.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the shared instance, so the pager and the page-change listener work on the same
        // fragments.
        return fragments[position];
    }
}
