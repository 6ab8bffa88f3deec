/*
 * Reacts to broadcasts for the two-pane dashboard. It shows or hides the activity's progress bar
 * according to the "progress" boolean extra, then asks the TwoPaneWeekFragment currently shown in
 * the pager to refresh its rows.
 */
package com.cyvalix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.cyvalix.twopane.TwoPaneWeekFragment;

class DashboardTwoPaneReceiver extends BroadcastReceiver {
    final DashboardTwoPaneActivity activity;

    DashboardTwoPaneReceiver(final DashboardTwoPaneActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("weekplan", "Receieved Receiver");
        // getExtras() is dereferenced directly, so the broadcast must carry extras; a missing
        // "progress" key reads as false and hides the bar.
        boolean progress = intent.getExtras().getBoolean("progress");
        if (activity.progressBar != null)
            if (progress)
                activity.progressBar.setVisibility(View.VISIBLE);
            else
                activity.progressBar.setVisibility(View.GONE);

        // The cast requires the pager adapter to hold TwoPaneWeekFragment items. The refresh runs
        // even when there is no progress bar.
        TwoPaneWeekFragment page = (TwoPaneWeekFragment) activity.pagerAdapter
                .getItem(activity.pager.getCurrentItem());
        page.refreshRows();

    }

}
