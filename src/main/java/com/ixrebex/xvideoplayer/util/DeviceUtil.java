/*
 * Reads the app's package name, version code, version name and Wi-Fi MAC address from Android
 * system services. Version code, version name and MAC address are kept in static fields so later
 * calls skip the lookup, while the package name is looked up on every call.
 */
package com.ixrebex.xvideoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceUtil {
    static String TAG = "DeviceUtil";
    private static int cachedWidth;
    private static int cachedHeight;
    private static String serial;
    private static String macAddress;
    private static String imei;
    private static String deviceId;
    private static int cachedCode = -1;
    private static String cachedName;
    private static int versionCode;
    private static String versionName;
    private static String androidId;
    private static String model;
    private static Object[] cachedArgs;

    /**
     * Falls back to the hardcoded package string when the lookup throws or yields null or empty. A
     * null context throws inside the try and takes the same fallback, so callers never get null or
     * empty.
     */
    public static String getPackageName(Context context){
        String packageName = "com.ixrebex.xvideoplayer";
        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(),0).packageName;
            if(packageName == null || packageName.length()==0) {
                packageName = "com.ixrebex.xvideoplayer";
            }
        } catch (Exception e) {
            e.printStackTrace();
            packageName = "com.ixrebex.xvideoplayer";
        }
        return packageName;
    }

    public static int getVersionCode(Context context) {
        // Zero means "not loaded yet". A failed lookup leaves it at 0, so the next call tries
        // again, and an app whose real version code is 0 is looked up on every call.
        if (versionCode == 0)
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        // On NameNotFoundException the field stays null and null is returned, so the next call
        // retries.
        if (versionName == null)
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        return versionName;
    }

    public static String getMacAddress(Context context) {
        // An empty cached address is treated like a missing one and fetched again. With a null
        // context the cached value, possibly null, is returned unchanged.
        if (macAddress == null || macAddress.equals("")) {
            if (context != null) {
                WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                macAddress = wifiInfo.getMacAddress();
            }
        }
        return macAddress;
    }

    static List<String> entries = new ArrayList<>();

}
