// Stand-in for the in-app billing helper library (the store's billing service is not rebuilt).
package com.inapp.billing.iab.util;

public interface InventoryQueryListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
