// Stand-in for the in-app billing helper library (the store's billing service is not rebuilt).
package com.inapp.billing.iab.util;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
