/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only the members the app
 * calls, under their real names. Loads report success at once unless a test switches them off
 * with MobileAds.failLoads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    private static String applicationId;

    /**
     * Off by default; a test may set it to make every following load fail with
     * AdRequest.ERROR_CODE_NO_FILL.
     */
    public static boolean failLoads;

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    /**
     * Like the SDK, load results reach the listener on the main thread, after the caller's code.
     */
    static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
