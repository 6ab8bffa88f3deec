/*
 * Handles the result of an asynchronous inventory query for the single-pane dashboard. On success
 * it decides whether the "weekplan_annual" subscription is both present and accepted by
 * DashboardActivity.handleBillingResult, and stores that as the "is_subscribed" preference. It
 * starts SyncService when the user is subscribed and sync is not already running. Unless the
 * "is_purchase_updated" preference is set, it posts the purchase details to the server through
 * SubscriptionSaveTask. All state it reads and writes lives on the owning DashboardActivity.
 */
package com.cyvalix.activity;

import android.content.Intent;
import android.util.Log;

import com.inapp.billing.iab.util.BillingResult;
import com.inapp.billing.iab.util.Inventory;
import com.inapp.billing.iab.util.InventoryQueryListener;
import com.inapp.billing.iab.util.Purchase;
import com.cyvalix.WeekPlanApp;
import com.cyvalix.sync.SyncService;

import org.json.JSONException;
import org.json.JSONObject;

class DashboardInventoryListener implements InventoryQueryListener {


    final DashboardActivity activity;


    DashboardInventoryListener(final DashboardActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        Log.d("weekplan", "Query inventory finished.");
        Log.d("weekplan", "Query Result: " + result);
        // Returns without touching any state when the activity holds no billing helper, so a
        // callback that arrives after the helper is cleared changes nothing.
        if (activity.billingHelper == null) return;
        if (result.isFailure()) {
            Log.d("weekplan", "Query Result failed");
        } else {
            Log.d("weekplan", "Query inventory was successful.");
            Purchase premiumPurchase = inventory.getPurchase("weekplan_annual");
            // True only when a purchase exists and handleBillingResult accepts it; a null purchase
            // short-circuits, so handleBillingResult is never called with null.
            activity.subscribed = (premiumPurchase != null && activity
                    .handleBillingResult(premiumPurchase));
            // commit() writes synchronously, so the flag is stored before the following steps run.
            activity.prefs.edit()
                    .putBoolean("is_subscribed", activity.subscribed).commit();
            // Starts the service only for subscribed users, and never while a sync is already
            // running.
            if (!activity.isSyncRunning() && activity.subscribed) {
                Intent intent = new Intent(activity, SyncService.class);
                activity.startService(intent);
            }
            Log.d("weekplan", "HAS PURCHASE:" + inventory.hasPurchase("weekplan_annual"));
            if (premiumPurchase != null) {
                Log.d("weekplan", "TOKEN:" + premiumPurchase.getToken());
                Log.d("weekplan", "ORDER ID:" + premiumPurchase.getOrderId());
                Log.d("weekplan", "PURCHASE TIME:" + premiumPurchase.getPurchaseTime());
                Log.d("weekplan", "ORIGINAL JSON:" + premiumPurchase.getOriginalJson());
                // Works as a once-only gate: while the flag is false or was never set, every
                // successful query sends the purchase again. This listener never sets the flag
                // itself.
                if (!activity.prefs.getBoolean("is_purchase_updated", false)) {
                    // A missing userId falls back to 0, and that value is still sent.
                    int uid = activity.prefs.getInt("userId", 0);
                    JSONObject object = new JSONObject();
                    try {
                        // Same payload shape that DashboardPurchaseListener builds: request time
                        // in seconds, request type 4, user id, order id, purchase time and token.
                        object.put("rtime", WeekPlanApp.nowSeconds());
                        object.put("rtype", 4);
                        object.put("uid", uid);
                        object.put("orderId", premiumPurchase.getOrderId());
                        object.put("pTime", premiumPurchase.getPurchaseTime());
                        object.put("token", premiumPurchase.getToken());
                        // The task sends the object in the background and its outcome is never
                        // checked here.
                        SubscriptionSaveTask saveTask = new SubscriptionSaveTask(
                                activity);
                        saveTask.execute(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    Log.d("weekplan", "Purcase Updated");

            } else
                Log.d("weekplan", "Purchase is Null");
        }
    }
}
