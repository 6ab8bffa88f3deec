// Stand-in for the in-app billing helper library (the store's billing service is not rebuilt).
// Only a test's own call creates a Purchase and hands it to BillingHelper.setOwnedPurchase.
package com.inapp.billing.iab.util;

public class Purchase {
    private final String itemType;
    private final String sku;
    private final String orderId;
    private final String token;
    private final long purchaseTime;

    public Purchase(String itemType, String sku, String orderId, String token, long purchaseTime) {
        this.itemType = itemType;
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.purchaseTime = purchaseTime;
    }

    /** The stand-in has no store signature to check; a purchase only exists once a test made it. */
    public boolean verify() {
        return token != null;
    }

    public String getItemType() { return itemType; }
    public String getSku() { return sku; }
    public String getOrderId() { return orderId; }
    public String getToken() { return token; }
    public long getPurchaseTime() { return purchaseTime; }
    public String getDeveloperPayload() { return ""; }
    public int getPurchaseState() { return 0; }

    public String getOriginalJson() {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":"
                + purchaseTime + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}";
    }
}
