/*
 * Stand-in for the maker's statistics SDK (com.obsavel.enjoystatisticssdk, served by no
 * registry): only the members the app calls, under the names it calls them by. It sends nothing;
 * it keeps what it is told so that a test can read it back.
 */
package com.obsavel.enjoystatisticssdk;

import android.content.Context;

import com.obsavel.enjoystatisticssdk.bean.FormatHistory;

import java.util.ArrayList;
import java.util.List;

public class EnjoyStaInternal {
    private static EnjoyStaInternal instance;

    private boolean debug;
    private Context context;
    private String requestChannel;
    private boolean deviceRegistered;
    private int activeDeviceReports;
    private int activityStops;
    private final List<String> events = new ArrayList<>();
    private final List<String[]> purchases = new ArrayList<>();
    private final List<ArrayList<FormatHistory>> purchaseHistories = new ArrayList<>();

    public static synchronized EnjoyStaInternal getInstance() {
        if (instance == null) {
            instance = new EnjoyStaInternal();
        }
        return instance;
    }

    public synchronized void setDebug(boolean debug) {
        this.debug = debug;
    }

    public synchronized void init(Context context, int appType) {
        this.context = context;
    }

    public synchronized void setRequestChannel(String channel) {
        this.requestChannel = channel;
    }

    /** The app passes only null for the callback, so its type is not known from the app. */
    public synchronized void eventRegisterDevice(Object callback) {
        deviceRegistered = true;
    }

    public synchronized void eventReportActiveDevice() {
        activeDeviceReports++;
    }

    public synchronized void eventReportNormal(String eventId) {
        events.add(eventId);
    }

    public synchronized void eventReportPurchaseHistory(ArrayList<FormatHistory> history, String type, boolean flag) {
        purchaseHistories.add(new ArrayList<>(history));
    }

    public synchronized void eventReportPurchase(String orderId, String sku, long purchaseTime, String purchaseToken) {
        purchases.add(new String[]{orderId, sku, String.valueOf(purchaseTime), purchaseToken});
    }

    public synchronized void onActivityStopped() {
        activityStops++;
    }

    // What the SDK was told, for tests.

    public synchronized boolean isDebug() {
        return debug;
    }

    public synchronized boolean isInitialized() {
        return context != null;
    }

    public synchronized String getRequestChannel() {
        return requestChannel;
    }

    public synchronized boolean isDeviceRegistered() {
        return deviceRegistered;
    }

    public synchronized int getActiveDeviceReports() {
        return activeDeviceReports;
    }

    public synchronized int getActivityStops() {
        return activityStops;
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized List<String[]> getPurchases() {
        return new ArrayList<>(purchases);
    }

    public synchronized List<ArrayList<FormatHistory>> getPurchaseHistories() {
        return new ArrayList<>(purchaseHistories);
    }
}
