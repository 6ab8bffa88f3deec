package com.cyvalix.activity;

import com.a.a.a.a.i;
import com.a.a.a.a.k;

/**
 * Runs when billing setup ends; on failure or with a null helper no purchase query is made.
 */
class SubscriptionSetupListener implements i {

	final LoginActivity activity;

	SubscriptionSetupListener(LoginActivity activity) {
		this.activity = activity;
	}


	public void a(k result) {
		// Once billing setup succeeded, query the purchases the user owns.
		if (result.b() && activity.helper != null)
			activity.helper.a(activity.queryListener);

	}

}
