/*
 * Receives the result of the billing inventory query started after login setup. It decides whether
 * the annual subscription is owned and stores that as the login activity's subscribed flag and in
 * preferences.
 */
package com.cyvalix.activity;

import android.util.Log;

import com.inapp.billing.iab.util.BillingResult;
import com.inapp.billing.iab.util.Inventory;
import com.inapp.billing.iab.util.InventoryQueryListener;
import com.inapp.billing.iab.util.Purchase;

class SubscriptionQueryListener implements InventoryQueryListener {
	final LoginActivity activity;

	SubscriptionQueryListener(LoginActivity activity) {
		this.activity = activity;
	}


	public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
		// A null helper means billing is no longer available, so the result is ignored.
		if (activity.helper == null)
			return;
		if (result.isFailure()) {
			Log.d("weekplan", "Query Result failed");
		} else {
			Purchase premiumPurchase = inventory
					.getPurchase("weekplan_annual");
			// Subscribed only when a purchase exists for the annual product and the activity
			// confirms it is a subscription purchase.
			activity.subscribed = (premiumPurchase != null && activity
					.isSubscriptionPurchase(premiumPurchase));
			Log.d("weekplan", "Query Finished Login");
			// commit writes synchronously, so later readers of is_subscribed see the new value; on
			// query failure the stored flag stays unchanged.
			activity.prefs.edit()
					.putBoolean("is_subscribed", activity.subscribed).commit();

		}

	}

}
