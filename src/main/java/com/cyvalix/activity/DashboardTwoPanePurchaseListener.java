/*
 * Receives the result of a subscription purchase flow on the two-pane dashboard. Billing failures
 * and purchases rejected by handleBillingResult are reported through logError. A verified
 * "weekplan_annual" purchase has its token, order id, time, developer payload, state and raw JSON
 * saved to preferences and is sent to the server through SendJsonTask. It sends without checking
 * "is_purchase_updated", and it does not change the subscribed flag or start syncing.
 */
package com.cyvalix.activity;

import android.util.Log;

import com.inapp.billing.iab.util.BillingResult;
import com.inapp.billing.iab.util.Purchase;
import com.inapp.billing.iab.util.PurchaseFinishedListener;
import com.cyvalix.R;
import com.cyvalix.WeekPlanApp;

import org.json.JSONException;
import org.json.JSONObject;

class DashboardTwoPanePurchaseListener implements PurchaseFinishedListener {


    final DashboardTwoPaneActivity activity;

    DashboardTwoPanePurchaseListener(final DashboardTwoPaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Log.d("weekplan", "Purchase finished: " + result + ", purchase: "
                + purchase);
        // Drops the callback when the activity no longer holds a billing helper.
        if (activity.billingHelper == null)
            return;
        if (result.isFailure()) {
            activity.logError(activity.getString(R.string.error_purchasing)
                    + result);
        } else if (!activity.handleBillingResult(purchase)) {
            // Reached when billing reported success but handleBillingResult rejected the purchase.
            activity.logError(activity
                    .getString(R.string.error_purchasing_authenticity_verification_failed));
        } else {
            Log.d("weekplan", "Purchase successful.");
            // Verified purchases of any other SKU are only logged; nothing is stored or sent.
            if (purchase.getSku().equals("weekplan_annual")) {
                Log.d("weekplan", "Weekplan subscription purchased.");
                Log.v("weekplan", "Subscription Successfully");
                // Six independent edit and commit calls, each a synchronous write of one key.
                activity.prefs.edit()
                        .putString("purchase_token", purchase.getToken())
                        .commit();
                activity.prefs.edit()
                        .putString("purchase_order_id", purchase.getOrderId()).commit();
                activity.prefs.edit()
                        .putLong("purchase_time", purchase.getPurchaseTime()).commit();
                activity.prefs.edit()
                        .putString("purchase_dev_payload", purchase.getDeveloperPayload()).commit();
                activity.prefs.edit()
                        .putInt("purchase_state", purchase.getPurchaseState()).commit();
                activity.prefs.edit()
                        .putString("purchase_orig_json", purchase.getOriginalJson()).commit();
                Log.v("weekplan", "TOKEN:" + purchase.getToken());
                Log.v("weekplan", "ORDER ID:" + purchase.getOrderId());
                Log.v("weekplan", "PURCHASE TIME:" + purchase.getPurchaseTime());
                Log.v("weekplan", "DEVELOPER PAYLOAD:" + purchase.getDeveloperPayload());
                Log.v("weekplan", "PURCHASE STATE:" + purchase.getPurchaseState());
                Log.v("weekplan", "ITEM TYPE:" + purchase.getItemType());
                Log.v("weekplan", "ORIGINAL JSON:" + purchase.getOriginalJson());
                // Falls back to user id 0 when none is stored.
                int uid = activity.prefs.getInt("userId", 0);
                JSONObject object = new JSONObject();
                try {
                    // The payload matches the inventory listener's: request time, request type 4,
                    // user id, order id, purchase time and token.
                    object.put("rtime", WeekPlanApp.nowSeconds());
                    object.put("rtype", 4);
                    object.put("uid", uid);
                    object.put("orderId", purchase.getOrderId());
                    object.put("pTime", purchase.getPurchaseTime());
                    object.put("token", purchase.getToken());
                    // The result of the send is not checked, so the stored preferences remain even
                    // if it fails.
                    SendJsonTask saveTask = new SendJsonTask(
                            activity);
                    saveTask.execute(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
