/*
 * Forwards app events and purchases to the EnjoyStaInternal statistics SDK through a lazily
 * created singleton. init keeps the context and a flag, and only when the flag is true does it
 * initialise the SDK, pick a request channel, register the device and report it active. Callers
 * get the instance through getInstance and call init on it before the device and stop calls have
 * any effect.
 */
package com.ixrebex.xvideoplayer.util;

import android.content.Context;
import android.text.TextUtils;

import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.enjoystatisticssdk.bean.FormatHistory;

import java.util.ArrayList;

/**
 * Wrapper around the EnjoyStaInternal SDK. Only init and onStop check the debug flag; the report
 * methods always forward.
 */
public class StatisticsHelper {
    private static String TAG = "g";
    private static boolean debug;
    private Context context;
    private static StatisticsHelper instance;

    /**
     * The null check is not synchronized, so the single instance relies on first use happening on
     * one thread.
     */
    public static StatisticsHelper getInstance(){
        if(instance == null){
            instance = new StatisticsHelper();
        }
        return instance;
    }

    public void init(Context context, String channel, boolean isDebug) {
        // The flag is static, so it is shared by all instances and keeps its value until init is
        // called again.
        debug = isDebug;

        this.context = context;
        if (debug) {
            EnjoyStaInternal.getInstance().setDebug(false);
            EnjoyStaInternal.getInstance().init(this.context, 2);
            String myChannel = channel;
            // A null or empty channel falls back to the UMENG_CHANNEL meta-data key, with
            // VIDEOSHOW passed as the default.
            if(TextUtils.isEmpty(channel)) {
                myChannel = FileDeleter.getMetaData(this.context, "UMENG_CHANNEL", "VIDEOSHOW");
            }
            EnjoyStaInternal.getInstance().setRequestChannel(myChannel);
            // Device registration is sent before the active-device report, in this fixed order.
            EnjoyStaInternal.getInstance().eventRegisterDevice(null);

            EnjoyStaInternal.getInstance().eventReportActiveDevice();
        }

    }

    /**
     * Static, unlike the other report methods, so it can be called without getInstance and does
     * not depend on init.
     */
    public static void reportEvent(String eventID) {
        EnjoyStaInternal.getInstance().eventReportNormal(eventID);
    }

    public void reportPurchaseHistory(ArrayList<FormatHistory> purchaseHistory, String billingType) {
        EnjoyStaInternal.getInstance().eventReportPurchaseHistory(purchaseHistory, billingType, false);
    }

    public void reportPurchase(String orderId, String  sku, long purchaseTime, String purchaseToken) {
        EnjoyStaInternal.getInstance().eventReportPurchase(orderId,  sku,purchaseTime,purchaseToken);
    }

    /**
     * Forwards the stop only when init was called with isDebug true.
     */
    public void onStop(){
        if(debug){
            EnjoyStaInternal.getInstance().onActivityStopped();
        }
    }
}
