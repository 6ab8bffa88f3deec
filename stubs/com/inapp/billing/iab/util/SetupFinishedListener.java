// Stand-in for the in-app billing helper library (the store's billing service is not rebuilt).
package com.inapp.billing.iab.util;

public interface SetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
