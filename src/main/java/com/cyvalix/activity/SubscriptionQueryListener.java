package com.cyvalix.activity;

import android.util.Log;

import com.a.a.a.a.j;
import com.a.a.a.a.k;
import com.a.a.a.a.l;
import com.a.a.a.a.m;

/**
 * Records whether weekplan_annual is owned and persists it under is_subscribed.
 */
class SubscriptionQueryListener implements j {
	final LoginActivity activity;

	SubscriptionQueryListener(LoginActivity activity) {
		this.activity = activity;
	}


	public void a(k result, l inventory) {
		if (activity.helper == null)
			return;
		// On a failed query the stored is_subscribed value is left unchanged.
		if (result.c()) {
			Log.d("weekplan", "Query Result failed");
		} else {
			m premiumPurchase = inventory
					.a("weekplan_annual");
			// A missing purchase and one rejected by isSubscriptionPurchase both store false.
			activity.subscribed = (premiumPurchase != null && activity
					.isSubscriptionPurchase(premiumPurchase));
			Log.d("weekplan", "Query Finished Login");
			activity.prefs.edit()
					.putBoolean("is_subscribed", activity.subscribed).commit();

		}

	}

}
