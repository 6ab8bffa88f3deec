// Stand-in for the in-app billing helper library: the store's billing service is not rebuilt.
// It answers unpaid: an empty inventory and a purchase flow that finishes as a failure. Only a
// test's own call to setOwnedPurchase gives it an owned purchase.
package com.inapp.billing.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BillingHelper {
    private static Purchase ownedPurchase = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debug = false;
    private boolean disposed = false;
    private boolean asyncInProgress = false;

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the purchase the store reports as owned; null is unpaid. */
    public static void setOwnedPurchase(Purchase purchase) {
        ownedPurchase = purchase;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(final SetupFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                if (!disposed) listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
            }
        });
    }

    public boolean subscriptionsSupported() {
        return true;
    }

    public void queryInventoryAsync(final InventoryQueryListener listener) {
        final Inventory inventory = new Inventory();
        if (ownedPurchase != null) inventory.addPurchase(ownedPurchase);
        handler.post(new Runnable() {
            public void run() {
                if (!disposed) listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, String itemType, int requestCode,
                                   final PurchaseFinishedListener listener, String developerPayload) {
        if (asyncInProgress) throw new IllegalStateException("Another async operation is in progress.");
        asyncInProgress = true;
        if (debug) Log.d("BillingHelper", "Purchase flow for " + sku);
        handler.post(new Runnable() {
            public void run() {
                asyncInProgress = false;
                if (disposed) return;
                if (ownedPurchase != null && ownedPurchase.getSku().equals(sku)) {
                    listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Success"), ownedPurchase);
                } else {
                    listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "Not paid"), null);
                }
            }
        });
    }

    public void endAsyncOperation() {
        asyncInProgress = false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }
}
