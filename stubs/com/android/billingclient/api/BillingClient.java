// Stand-in for Google Play Billing Library 2.x (com.android.billingclient:billing): BillingClient
// and its Builder, with only the members the app calls. It connects at once, lists every asked
// SKU with a price, and answers unpaid: the account holds no purchases and a purchase flow ends
// with USER_CANCELED. Only a test's own call (setTestPurchase, setTestOwnedPurchase) gives it a
// purchase. Listeners are called on the main thread, as the real library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int ERROR = 6;

    /** The account's purchases; empty unless a test gave one. */
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    /** SKUs whose next purchase flow a test lets end paid. */
    private static final Set<String> testPaidSkus = new HashSet<>();
    private static int orderCount = 0;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test only: the next purchase flow for sku ends paid (a new, unacknowledged purchase). */
    public static synchronized void setTestPurchase(String sku) {
        testPaidSkus.add(sku);
    }

    /** Test only: the account already holds an acknowledged purchase of sku. */
    public static synchronized void setTestOwnedPurchase(String sku) {
        ownedPurchases.add(newPurchase(sku, true));
    }

    /** Test only: back to the unpaid account. */
    public static synchronized void clearTestPurchases() {
        ownedPurchases.clear();
        testPaidSkus.clear();
    }

    private static Purchase newPurchase(String sku, boolean acknowledged) {
        orderCount++;
        return new Purchase("GPA.0000-0000-0000-" + orderCount, sku, System.currentTimeMillis(),
                "token." + sku + "." + orderCount, acknowledged);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(OK)));
    }

    /** Subscriptions and every other feature asked about are supported. */
    public BillingResult isFeatureSupported(String feature) {
        return result(ready ? OK : SERVICE_DISCONNECTED);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> list = new ArrayList<>();
        if (params.getSkusList() != null) {
            for (String sku : params.getSkusList()) {
                list.add(new SkuDetails(sku, priceOf(sku)));
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(OK), list));
    }

    private static String priceOf(String sku) {
        if (sku.contains("year")) return "$29.99";
        if (sku.contains("month")) return "$4.99";
        if (sku.contains("week")) return "$1.99";
        return "$0.99";
    }

    /**
     * The flow itself opens nothing: it reports its end to the PurchasesUpdatedListener, unpaid
     * (USER_CANCELED) unless a test called setTestPurchase for this SKU.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready || params.getSkuDetails() == null) {
            return result(ERROR);
        }
        String sku = params.getSkuDetails().getSku();
        final BillingResult flowResult;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (testPaidSkus.remove(sku)) {
                Purchase purchase = newPurchase(sku, false);
                ownedPurchases.add(purchase);
                purchases = new ArrayList<>();
                purchases.add(purchase);
                flowResult = result(OK);
            } else {
                purchases = null;
                flowResult = result(USER_CANCELED);
            }
        }
        if (listener != null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(flowResult, purchases));
        }
        return result(OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        int code = ERROR;
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.acknowledged = true;
                    code = OK;
                }
            }
        }
        final BillingResult ackResult = result(code);
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(ackResult));
    }

    /** The account's current purchases; only subscriptions ("subs") are ever held. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(SERVICE_DISCONNECTED, null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            if ("subs".equals(skuType)) {
                list.addAll(ownedPurchases);
            }
        }
        return new Purchase.PurchasesResult(OK, list);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener responseListener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingClient.class) {
            if ("subs".equals(skuType)) {
                for (Purchase purchase : ownedPurchases) {
                    records.add(new PurchaseHistoryRecord(purchase.getSku(), purchase.getPurchaseTime(),
                            purchase.getPurchaseToken()));
                }
            }
        }
        mainHandler.post(() -> responseListener.onPurchaseHistoryResponse(result(OK), records));
    }
}
