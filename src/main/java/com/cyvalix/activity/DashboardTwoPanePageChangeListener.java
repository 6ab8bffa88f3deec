/*
 * Keeps the two-pane week pager endless using three pages with the current week in the middle.
 * After a swipe settles on page 0 or 2, all three fragments in days move back or forward one week
 * and the pager jumps to page 1 without animation, ready for the next swipe in either direction.
 */
package com.cyvalix.activity;

import android.support.v4.view.ViewPager;

class DashboardTwoPanePageChangeListener implements ViewPager.OnPageChangeListener {

    final DashboardTwoPaneActivity activity;

     DashboardTwoPanePageChangeListener(final DashboardTwoPaneActivity activity){
        this.activity=activity;
    }
       @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only stores the chosen page; the week shift is deferred until scrolling is idle.
            activity.startPage = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Page 0 means one week back and page 2 one week forward; for example, from week
                // 10 a swipe to page 2 makes the fragments show weeks 10, 11 and 12 around a
                // centre of 11. Page 1 leaves them unchanged.
                if (activity.startPage < 1) {
                    activity.days[0].previousWeek();
                    activity.days[1].previousWeek();
                    activity.days[2].previousWeek();
                } else if (activity.startPage > 1) {
                    activity.days[0].nextWeek();
                    activity.days[1].nextWeek();
                    activity.days[2].nextWeek();
                }
                // jump back to the middle page without animation
                activity.pager.setCurrentItem(1, false);
            }
        }
    }
