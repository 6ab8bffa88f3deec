/*
 * Handles taps in the subscribe dialog's list. It first requires a network connection. Position 0
 * starts the purchase flow for the annual subscription through the dashboard's billing helper,
 * with results going to the dashboard's purchase listener. Position 1 starts a sync with
 * SyncTask2. The dialog is dismissed afterwards unless an early return skips it.
 */
package com.cyvalix.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cyvalix.R;
import com.cyvalix.ui.ConnectivityChecker;

class PurchaseItemListener implements AdapterView.OnItemClickListener {
	final DashboardTwoPaneActivity dashboard;

	PurchaseItemListener(DashboardTwoPaneActivity dashboard) {
		this.dashboard = dashboard;
	}

	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		// Without a network, neither purchase nor sync can work, so the tap only shows a toast and
		// leaves the dialog open.
		if (!ConnectivityChecker.isNetworkAvailable(dashboard)) {
			Toast.makeText(dashboard.getApplicationContext(),
					dashboard.getString(R.string.chk_internet_con),
					Toast.LENGTH_SHORT).show();
			return;
		}

		switch (position) {
		case 0:
			
			// When subscriptions are unsupported, an error is logged and the method returns before
			// the dialog is dismissed.
			if (!dashboard.billingHelper.subscriptionsSupported()) {
				dashboard.logError(dashboard.getString(R.string.subscription_not_support_msg));
				return;
			} else {
				if (dashboard.billingHelper != null)
					dashboard.billingHelper.endAsyncOperation();
				try {
					Log.d("weekplan",
							"Launching purchase flow for weekplan anual subscription.");
					dashboard.billingHelper
							.launchPurchaseFlow(dashboard, "weekplan_annual", "subs",
									10001,
									dashboard.purchaseListener, "");
				} catch (IllegalStateException e) {
					dashboard.billingHelper.endAsyncOperation();
					Toast.makeText(dashboard,
							dashboard.getString(R.string.purchase_wait_message),
							Toast.LENGTH_SHORT).show();
				}
			}

			break;
		case 1:
			dashboard.subscribeDialog.dismiss();
			SyncTask2 task = new SyncTask2(dashboard);
			task.execute();
			break;
		default:
			break;
		}

		// Reached after either case or any other position.
		dashboard.subscribeDialog.dismiss();
	}

}
