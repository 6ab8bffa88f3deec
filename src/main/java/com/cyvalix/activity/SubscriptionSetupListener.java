/*
 * Links billing setup to the purchase query. When setup succeeds and the login activity still has
 * a helper, it starts the asynchronous inventory query, which reports to the activity's query
 * listener.
 */
package com.cyvalix.activity;

import com.inapp.billing.iab.util.BillingResult;
import com.inapp.billing.iab.util.SetupFinishedListener;

class SubscriptionSetupListener implements SetupFinishedListener {

	final LoginActivity activity;

	SubscriptionSetupListener(LoginActivity activity) {
		this.activity = activity;
	}


	public void onSetupFinished(BillingResult result) {
		// Once billing setup succeeded, query the purchases the user owns.
		if (result.isSuccess() && activity.helper != null)
			activity.helper.queryInventoryAsync(activity.queryListener);

	}

}
