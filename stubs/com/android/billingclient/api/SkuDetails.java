// Stand-in for Google Play Billing Library 2.x: SkuDetails, with only the members the app calls.
// Made by the BillingClient stand-in for each asked SKU.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price, for example "$4.99". */
    public String getPrice() {
        return price;
    }
}
