// Stand-in for Google Play Billing Library 2.x: the PurchasesUpdatedListener interface.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
