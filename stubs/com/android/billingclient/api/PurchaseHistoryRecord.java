// Stand-in for Google Play Billing Library 2.x: PurchaseHistoryRecord, with only the members the
// app calls.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String sku;
    private final long purchaseTime;
    private final String purchaseToken;

    PurchaseHistoryRecord(String sku, long purchaseTime, String purchaseToken) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
