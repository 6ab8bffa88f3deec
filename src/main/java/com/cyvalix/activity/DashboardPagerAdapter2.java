/*
 * Supplies a view pager with three week fragments that the caller builds and passes in; the pager
 * asks for each page by position and gets the fragment stored at that index.
 */
package com.cyvalix.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyvalix.twopane.TwoPaneWeekFragment;

public class DashboardPagerAdapter2 extends FragmentPagerAdapter {

	final DashboardTwoPaneActivity activity;
	TwoPaneWeekFragment[] fragments;

	public DashboardPagerAdapter2(DashboardTwoPaneActivity activity, FragmentManager fm,
			TwoPaneWeekFragment[] fragments) {
		super(fm);
		this.activity = activity;
		this.fragments = fragments;
	}

	
	public int getCount() {
		// The page count is fixed at three, so the fragments array must hold at least three
		// entries or getItem fails for the missing position.
		return 3;
	}

	
	public Fragment getItem(int position) {
		return fragments[position];
	}

}
