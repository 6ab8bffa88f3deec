/*
 * Handles choices in the single-pane dashboard's subscribe dialog, but only when a network is
 * available. Position 0 starts the billing purchase flow for the "weekplan_annual" subscription,
 * and position 1 runs a manual SyncTask. The dialog is dismissed after either choice. Without
 * connectivity, only a toast is shown and the dialog stays open.
 */
package com.cyvalix.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cyvalix.R;
import com.cyvalix.ui.ConnectivityChecker;

class SubscriptionItemClickListener implements AdapterView.OnItemClickListener {

    final  DashboardActivity activity;

    SubscriptionItemClickListener(final DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (!ConnectivityChecker.isNetworkAvailable(activity)) {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.chk_internet_con), Toast.LENGTH_SHORT).show();
        } else {
            switch (position) {
                case 0:
                    // Devices without subscription support get an error, and the method returns
                    // before the dismissal at the end.
                    if (!activity.billingHelper.subscriptionsSupported()) {
                        activity.logError(activity.getString(R.string.subscription_not_support_msg));
                        return;
                    }
                    // Ends any pending asynchronous billing operation before the flow is launched.
                    if (activity.billingHelper != null)
                        activity.billingHelper.endAsyncOperation();
                    try {
                        Log.d("weekplan", "Launching purchase flow for weekplan anual subscription.");
                        // Launches the flow with item type "subs" and an empty developer payload.
                        activity.billingHelper.launchPurchaseFlow(activity, "weekplan_annual", "subs", 10001,
                                activity.inventoryListener, "");
                    } catch (IllegalStateException ex) {
                        // If launching throws IllegalStateException, the operation is ended again
                        // and the user is asked to wait and retry.
                        activity.billingHelper.endAsyncOperation();
                        Toast.makeText(activity, activity.getString(R.string.purchase_wait_message), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // Dismissed before the sync starts; the dismissal after the switch repeats it.
                    activity.subscribeDialog.dismiss();
                    SyncTask syncTask = new SyncTask(activity);
                    syncTask.execute();
                    break;
            }
            activity.subscribeDialog.dismiss();
        }
    }
}
