/*
 * Completes in-app billing setup for the two-pane dashboard. A failed setup is shown through
 * logError with the result appended. On success, and only while the activity still holds a billing
 * helper, it starts an asynchronous inventory query.
 */
package com.cyvalix.activity;

import android.util.Log;

import com.inapp.billing.iab.util.BillingResult;
import com.inapp.billing.iab.util.SetupFinishedListener;
import com.cyvalix.R;

class DashboardTwoPaneSetupListener implements SetupFinishedListener {


    final DashboardTwoPaneActivity activity;

    DashboardTwoPaneSetupListener(final DashboardTwoPaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        Log.d("weekplan", "Setup finished.");
        if (!result.isSuccess()) {
            activity.logError(activity.getString(R.string.problem_setting_up_in_app_billing) + result);
        } else if (activity.billingHelper != null) {
            Log.d("weekplan", "Setup successful. Querying inventory.");
            activity.billingHelper.queryInventoryAsync(activity.purchaseFinishedListener);
        }
    }
}
