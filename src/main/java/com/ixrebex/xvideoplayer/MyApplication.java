/*
 * Application entry point that stores itself in static fields, turns logging off, caches the
 * screen size, starts a file observer on the root path, starts ad SDKs on a background thread and
 * sets up statistics. The static screen size and Play Store checks are usable by any code once
 * appContext is set.
 */
package com.ixrebex.xvideoplayer;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import logging.android.util.Logger;

import com.ixrebex.xvideoplayer.ads.FacebookAdsInitializer;
import com.ixrebex.xvideoplayer.util.LogUtil;
import com.ixrebex.xvideoplayer.util.StatisticsHelper;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

public class MyApplication extends Application {


    private static final String TAG = "MyApplication";
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance;
    /**
     * Starts false for each process; nothing in this class sets it.
     */
    public boolean startAdShown = false;
    private FileEventObserver fileObserver;

    /**
     * Also read by isPlayStoreInstalled, which returns false while this is still null.
     */
    public static Context appContext;

    /**
     * Zero means not yet measured; getScreenDimension sets these fields together with density.
     */
    public static int shortSide;
    public static int longSide;
    public static float density;




    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;
        // Logging is switched off before any later step in onCreate runs.
        Logger.enabled = false;

        LogUtil.disable(instance);
        getScreenDimension(this, true);

        // 3782: modify, attrib, moved from/to, delete, delete self and move self events
        fileObserver = new FileEventObserver("/", 3782);
        // Kept in a field so the observer stays referenced while it watches.
        fileObserver.startWatching();
        initAds();
        StatisticsHelper.getInstance().init(this,"GOOGLEPLAY",true);

    }


    private void initAds(){
        // Runs on its own thread so onCreate does not wait for the ad SDKs; any exception is
        // printed and dropped, and statistics setup goes ahead either way.
        new Thread(() -> {
            try {
                MobileAds.initialize(MyApplication.this,"ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
                FacebookAdsInitializer.INSTANCE.initialize(MyApplication.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }




    /**
     * Returns the cached side only if that side is already above zero; otherwise it reads the
     * display metrics again and refreshes both sides and density. Once a side is cached, the
     * context argument is not used.
     */
    public static int getScreenDimension(Context context, boolean shortSide_wanted) {
        if (shortSide_wanted) {
            if (shortSide > 0) {
                return shortSide;
            }
        } else {
            if (MyApplication.longSide > 0) {
                return MyApplication.longSide;
            }
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        shortSide = displayMetrics.widthPixels;
        longSide = displayMetrics.heightPixels;
        density = displayMetrics.density;

        // Swapping makes shortSide the smaller side whatever the orientation: width 1920 and
        // height 1080 gives short 1080 and long 1920.
        if (shortSide > longSide) {
            int tmp = longSide;
            longSide = shortSide;
            shortSide = tmp;
        }

        return shortSide_wanted ? shortSide : longSide;
    }

    /**
     * Null means not checked yet; after the first check the result is cached for the life of the
     * process.
     */
    private static Boolean playStoreInstalled = null;
    public static boolean isPlayStoreInstalled() {
        if (playStoreInstalled != null) {
            return playStoreInstalled;
        }

        // Returns false without caching, so a later call made after onCreate still performs the
        // real check.
        if (appContext == null) {
            return false;
        }

        List<PackageInfo> installedPackages = appContext.getPackageManager().getInstalledPackages(0);
        // Starts at false so the value is cached as false when the loop finds no Play Store
        // package.
        playStoreInstalled = false;
        for (PackageInfo p : installedPackages) {
            if (p.packageName.equalsIgnoreCase("com.android.vending")) {
                playStoreInstalled = true;
                break;
            }
        }

        return playStoreInstalled;
    }

}
