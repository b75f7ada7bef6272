/*
 * Stand-in for the maker's statistics SDK (com.obsavel.enjoystatisticssdk, served by no
 * registry): only the members the app calls, under the names it calls them by. It sends nothing;
 * it keeps what it is told so that a test can read it back.
 */
package com.obsavel.enjoystatisticssdk.bean;

/**
 * One purchase history entry as the app builds it: SKU, purchase token, purchase time and the
 * matching order id (or null).
 */
public class FormatHistory {
    public final String sku;
    public final String purchaseToken;
    public final long purchaseTime;
    public final String orderId;

    public FormatHistory(String sku, String purchaseToken, long purchaseTime, String orderId) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.orderId = orderId;
    }
}
