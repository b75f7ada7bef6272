/*
 * Drives Google Play Billing for subscriptions through a single shared BillingClient. connect
 * builds the client on first use and runs a callback once the client is ready, either at once or
 * after a new connection. Buying runs startSubscription, then launchBilling, querySkuDetails and
 * purchase, which starts the billing flow. Play's purchase-update listener hands each purchase to
 * handlePurchase, which acknowledges it and then notifies the PurchaseListener and
 * StatisticsHelper. Restoring runs restorePurchases, then restoreOwnedPurchases,
 * queryPurchaseHistory and saveHistory. The activity, listener and retryCount fields are shared
 * across these paths, and showBillingError turns any non-zero response into a failure callback
 * and, for most codes, a toast.
 */
package com.ixrebex.xvideoplayer.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.ArrayMap;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixrebex.xvideoplayer.MyApplication;
import com.ixrebex.xvideoplayer.util.StatisticsHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.obsavel.enjoystatisticssdk.bean.FormatHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager {
    private final String TAG = "GooglePurchaseUtil";
    private static BillingManager instance;
    private BillingClient billingClient;
    /**
     * Product details keyed by SKU and filled by loadSkuDetails. It is null until init runs, and
     * an empty map is what makes loadSkuDetails fetch.
     */
    private Map<String, SkuDetails> skuDetailsMap;
    /**
     * Set by launchBilling. querySkuDetails, handlePurchase and purchase use it to reconnect, and
     * purchase uses it to launch the billing flow.
     */
    private Activity activity;
    private ArrayList<String> skuList;

    /**
     * Counts disconnects since the last startSubscription or restorePurchases. connect reconnects
     * while the count is at most maxRetries, so the fourth disconnect in a row ends the retries.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;

    /**
     * Replaced on each startSubscription. Besides successful acknowledgements, it also receives
     * onPurchaseFailed for every non-zero response passed to showBillingError, including those
     * from the restore and history paths.
     */
    private PurchaseListener listener;

    public interface PurchaseListener {
        void onPurchaseSuccess(String sku, String orderId, long purchaseTimeMillis, String purchaseToken);

        void onPurchaseFailed(String sku);
    }

    private BillingManager() {
    }

    /**
     * Double-checked locking, so only the first caller creates the instance, even when several
     * threads race.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before loadSkuDetails or getSkuList are useful. It fills the 12 subscription SKUs
     * that loadSkuDetails queries and creates the empty details map. ArrayMap is used from KitKat
     * on, and HashMap before that.
     */
    public void init() {
        skuList = new ArrayList<>(Arrays.asList(
                "videoplayer.month.3",
                "videoplayer.year.3",
                "videoplayer.week.3",
                "videoplayer.month1.3",
                "videoplayer.year1.3",
                "videoplayer.week1.3",
                "videoplayer.month2.3",
                "videoplayer.year2.3",
                "videoplayer.week2.3",
                "videoplayer.month3.3",
                "videoplayer.year3.3",
                "videoplayer.week3.3"
        ));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            skuDetailsMap = new ArrayMap<>();
        } else {
            skuDetailsMap = new HashMap<>();
        }
    }

    /**
     * Returns the live map that loadSkuDetails writes into.
     */
    public Map<String, SkuDetails> getSkuDetailsMap() {
        return skuDetailsMap;
    }

    public ArrayList<String> getSkuList() {
        return skuList;
    }

    // 发起购买
    public void startSubscription(Activity activity, String sku, PurchaseListener listener) {
        // Gives each new purchase attempt a fresh set of reconnect retries.
        retryCount = 0;
        this.listener = listener;
        launchBilling(activity, sku, "subs");
    }

    // 启动购买流程
    private void launchBilling(Activity activity, String sku, String billingType) {
        this.activity = activity;
        // Connects, queries details for just this one SKU, then starts a billing flow for each
        // detail returned.
        connect(activity, billingType, new ConnectCallback() {
            @Override
            public void onReady(final String billingType) {
                List<String> skuList = new ArrayList<>(1);
                skuList.add(sku);
                querySkuDetails(skuList, billingType, new SkuDetailsCallback() {
                    @Override
                    public void onSuccess(List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList == null) {
                            if (listener != null) {
                                listener.onPurchaseFailed(sku);
                            }
                            return;
                        }
                        for (SkuDetails skuDetails : skuDetailsList) {
                            purchase(skuDetails, billingType);
                        }
                    }

                    // When the response code is non-zero, showBillingError inside querySkuDetails
                    // has already called onPurchaseFailed, with a null SKU. An OK response with a
                    // null list reaches here without any report.
                    @Override
                    public void onFailure() {

                    }
                });
            }
        });
    }

    // 连接
    private synchronized void connect(final Context context, final String billingType, final ConnectCallback callback) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                            showBillingError(billingResult, null);
                            // Code 0 is OK, so every purchase in the update is handed to
                            // handlePurchase. Other codes have already gone through
                            // showBillingError.
                            if (billingResult.getResponseCode() == 0 && list != null) {
                                for (Purchase purchase : list) {
                                    handlePurchase(context, purchase, billingType);
                                }
                            }
                        }
                    })
                    .enablePendingPurchases()
                    .build();
        }

        if (billingClient.isReady() && callback != null) {
            callback.onReady(billingType);
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    showBillingError(billingResult, null);

                    if (billingResult.getResponseCode() == 0) {
                        // "subs" checks the "subscriptions" feature and any other type checks
                        // "inAppItemsOnVr". If the feature is not supported, the callback is never
                        // run.
                        String subBillingType = billingType.equals("subs") ?
                                "subscriptions" : "inAppItemsOnVr";
                        if (!isSubscriptionSupported(subBillingType)) {
                            return;
                        }
                        if (callback != null) {
                            callback.onReady(billingType);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Code 6 is reported as a failure and, under showBillingError's default case,
                    // shows "Pay Fail". Example: with retryCount at 0, disconnects one to three
                    // reconnect, and the fourth raises it to 4, which is above 3, so no reconnect
                    // happens.
                    showBillingError(BillingResult.newBuilder().setResponseCode(6).build(), null);
                    retryCount++;
                    if (retryCount <= maxRetries) {
                        connect(context, billingType, callback);
                    }
                }
            });
        }
    }

    /**
     * Returns true only for code 0. A null client gives false, and any non-zero code is also sent
     * through showBillingError, so -2 shows "Device not supported".
     */
    private boolean isSubscriptionSupported(String featureType) {
        boolean succeeded = false;
        if (billingClient == null) {
            return false;
        }
        BillingResult response = billingClient.isFeatureSupported(featureType);
        showBillingError(response, null);

        if (response.getResponseCode() == 0) {
            succeeded = true;
        }
        return succeeded;
    }

    /**
     * Acts only on a purchase in state 1 that has not been acknowledged; purchases in other
     * states, and ones already acknowledged, are left alone. Once the acknowledgement succeeds,
     * the PurchaseListener and StatisticsHelper both receive the order id, SKU, purchase time and
     * token.
     */
    private void handlePurchase(Context context, final Purchase purchase, String billingType) {
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                showBillingError(billingResult, purchase.getSku());
                if (billingResult.getResponseCode() == 0) {
                    if (BillingManager.this.listener != null) {
                        BillingManager.this.listener.onPurchaseSuccess(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getPurchaseToken());
                    }
                    if (purchase != null) {
                        StatisticsHelper.getInstance().reportPurchase(
                                purchase.getOrderId(),
                                purchase.getSku(),
                                purchase.getPurchaseTime(),
                                purchase.getPurchaseToken());
                    }
                }
            }
        };

        // 是否确认
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            final AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // Reconnects through the shared activity before acknowledging, so a dropped connection
            // is restored first.
            connect(activity, billingType, new ConnectCallback() {
                @Override
                public void onReady(String billingType) {
                    billingClient.acknowledgePurchase(consumeParams, listener);
                }
            });
        }
    }

    //查询具体SKU的详细信息
    private void querySkuDetails(final List<String> skuList, final String billingType, final SkuDetailsCallback callback) {
        if (CollectionUtils.isEmpty(skuList)) {
            callback.onSuccess(null);
            return;
        }
        final SkuDetailsParams.Builder skuDetailsParams =
                SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(billingType);
        connect(activity, billingType, new ConnectCallback() {
            @Override
            public void onReady(String billingType) {
                billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                showBillingError(billingResult, null);
                                if (billingResult.getResponseCode() == 0 && skuDetailsList != null && callback != null) {
                                    callback.onSuccess(skuDetailsList);
                                } else {
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }
                            }
                        }
                );
            }
        });
    }

    public interface SkuDetailsCallback {
        void onSuccess(List<SkuDetails> skuDetailsList);

        void onFailure();
    }

    public interface ConnectCallback {
        void onReady(String billingType);
    }


    /**
     * Loads details for the "subs" type, using the SKU list filled by init.
     */
    public void querySubscriptions(Context context, SkuDetailsCallback callback) {
        loadSkuDetails(context, "subs", callback);
    }

    // 加载SKU详细信息
    public void loadSkuDetails(final Context context, final String billingType, final SkuDetailsCallback callback) {
        if (skuDetailsMap != null && skuDetailsMap.isEmpty()) {
            connect(context, billingType, new ConnectCallback() {
                @Override
                public void onReady(final String billingType) {
                    querySkuDetails(skuList, billingType, new SkuDetailsCallback() {
                        @Override
                        public void onSuccess(List<SkuDetails> skuDetailsList) {
                            if (CollectionUtils.isEmpty(skuDetailsList)) {
                                return;
                            }
                            for (SkuDetails skuDetails : skuDetailsList) {
                                // Keyed by skuDetails.getSku(); an entry with the same key is
                                // overwritten.
                                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            }
                            if (callback != null) {
                                callback.onSuccess(skuDetailsList);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs on the activity's UI thread, reconnects, then launches the billing flow. A non-zero
     * result from the launch is reported with this SKU.
     */
    private void purchase(final SkuDetails skuDetails, final String billingType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connect(activity, billingType, new ConnectCallback() {
                    @Override
                    public void onReady(String billingType) {
                        BillingFlowParams billingFlowParams = BillingFlowParams
                                .newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        BillingResult response = billingClient.launchBillingFlow(activity, billingFlowParams);
                        showBillingError(response, skuDetails.getSku());
                    }
                });
            }
        });
    }

    // 显示支付失败错误
    private void showBillingError(BillingResult responseInfo, String sku) {
        if (responseInfo.getResponseCode() != 0) {
            if (listener != null) {
                listener.onPurchaseFailed(sku);
            }
            switch (responseInfo.getResponseCode()) {
                case -2: // feature not supported
                    Toast.makeText(MyApplication.getInstance(),
                            "Device not supported", Toast.LENGTH_LONG)
                            .show();
                    break;
                case -1: // service disconnected
                case 1: // user canceled
                case 7: // item already owned
                    break;
                case 2: // service unavailable
                case 3: // billing unavailable
                    Toast.makeText(MyApplication.getInstance(),
                            "Google Service Unavailable", Toast.LENGTH_LONG)
                            .show();
                    break;
                default:
                    Toast.makeText(MyApplication.getInstance(),
                            "Pay Fail", Toast.LENGTH_LONG)
                            .show();
            }
        }
    }


    /**
     * Gets (sku, true) for each acknowledged owned purchase that matches, and (null, false) when
     * the query fails or returns no purchases.
     */
    public interface PurchaseRestoreCallback {
        void onRestored(String sku, boolean restored);
    }

    //从Google Play恢复确认的订阅
    public void restorePurchases(Activity activity, final List<String> restoreSkuList,
                                 final PurchaseRestoreCallback callback) {
        // Gives the restore a fresh set of reconnect retries.
        retryCount = 0;
        restoreOwnedPurchases(activity, restoreSkuList, "subs", callback);
    }

    //恢复购买项
    private void restoreOwnedPurchases(final Context context, final List<String> restoreSkuList,
                                       final String billingType, final PurchaseRestoreCallback callback) {
        connect(context, billingType, new ConnectCallback() {
            @Override
            public void onReady(String billingType) {
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(billingType);
                List<Purchase> purchaseList = null;
                if (purchasesResult != null && purchasesResult.getResponseCode() == 0) {
                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                    if (purchases != null && purchases.size() > 0) {
                        for (Purchase purchase : purchases) {
                            if (CollectionUtils.isEmpty(restoreSkuList) || restoreSkuList.contains(purchase.getSku())) {
                                if (purchase != null && purchase.getPurchaseState() == 1) {
                                    if (purchase.isAcknowledged()) {
                                        if (callback != null) {
                                            callback.onRestored(purchase.getSku(), true);
                                        }
                                    } else {
                                        handlePurchase(context, purchase, billingType);
                                    }
                                }
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onRestored(null, false);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onRestored(null, false);
                    }
                }
                // Passes the owned purchases on, or null when the query failed, so saveHistory can
                // attach order ids.
                if (purchasesResult != null && purchasesResult.getResponseCode() == 0) {
                    purchaseList = purchasesResult.getPurchasesList();
                }
                queryPurchaseHistory(context, billingType, purchaseList);
            }
        });
    }

    // 查询购买历史
    public void queryPurchaseHistory(final Context context, final String billingType, final List<Purchase> purchases) {
        connect(context, billingType, new ConnectCallback() {
            @Override
            public void onReady(String billingType) {
                billingClient.queryPurchaseHistoryAsync(billingType,
                        new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                                showBillingError(billingResult, null);
                                if (billingResult.getResponseCode() == 0 && purchaseHistoryRecordList != null) {
                                    for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                                        // A non-null record whose SKU is empty ends the handler at
                                        // once, so no records after it are saved.
                                        if (purchaseHistoryRecord != null &&
                                                purchaseHistoryRecord.getSku().equals("")) {
                                            return;
                                        }
                                        saveHistory(purchaseHistoryRecordList, purchases, billingType);
                                    }
                                }
                            }
                        }
                );
            }
        });
    }

    // 保存历史购买记录
    private void saveHistory(List<PurchaseHistoryRecord> purchaseHistoryRecordList,
                             List<Purchase> purchases, String billingType) {
        if (purchaseHistoryRecordList.isEmpty()) {
            return;
        }
        int historyCount = purchaseHistoryRecordList.size();
        ArrayList<FormatHistory> historyList = new ArrayList<>(historyCount);
        // Maps each purchase token to its order id so each record can look up a value by its
        // token. Example: purchases {k1→s1} and records with tokens k1 and k2 give s1 and null.
        Map<String, String> purchaseDataMap = new HashMap<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                purchaseDataMap.put(purchase.getPurchaseToken(), purchase.getOrderId());
            }
        }
        for (PurchaseHistoryRecord historyRecord : purchaseHistoryRecordList) {
            String signature = null;
            if (purchaseDataMap.containsKey(historyRecord.getPurchaseToken())) {
                signature = purchaseDataMap.get(historyRecord.getPurchaseToken());
            }
            historyList.add(new FormatHistory(historyRecord.getSku(),
                    historyRecord.getPurchaseToken(), historyRecord.getPurchaseTime(), signature));
        }
        StatisticsHelper.getInstance().reportPurchaseHistory(historyList, billingType);
    }
}
