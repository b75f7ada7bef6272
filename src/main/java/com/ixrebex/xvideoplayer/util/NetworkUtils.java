/*
 * Reports whether an active network is available and whether the package com.android.vending is
 * installed. The package check is computed once and cached in a static field for the rest of the
 * process.
 */
package com.ixrebex.xvideoplayer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Iterator;
import java.util.List;

public class NetworkUtils {

    /**
     * Stays null until the first lookup made with a non-null context, and after that it holds the
     * result for good.
     */
    private static Boolean googlePlayInstalled;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network gives false, and so does one that is present but not available.
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    public static boolean isGooglePlayInstalled(Context context) {
        if (googlePlayInstalled != null) {
            return googlePlayInstalled;
        }

        // A null context returns false without caching it, so a later call that has a context
        // still does the scan.
        if (context == null) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        // Set to FALSE before the scan so the cache is filled even when no installed package
        // matches.
        googlePlayInstalled = Boolean.FALSE;
        Iterator<PackageInfo> iterator = installedPackages.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().packageName.equalsIgnoreCase("com.android.vending")) {
                googlePlayInstalled = Boolean.TRUE;
                break;
            }
        }
        return googlePlayInstalled;
    }
}
