/*
 * Opens another app by package name, falling back to its store page when the package manager gives
 * no launch intent. Exceptions from resolving or starting the intent, such as no activity handling
 * it, are caught and printed rather than thrown to the caller.
 */
package com.ixrebex.xvideoplayer.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixrebex.xvideoplayer.MyApplication

object PackageLauncher {
    fun launchPackage(mContext: Context, packgeName: String) {
        try {
            var i: Intent? = mContext.packageManager.getLaunchIntentForPackage(packgeName)
            // getLaunchIntentForPackage gives null when the package has no launch activity or is
            // not installed.
            if (i == null) {
                i = Intent()
                i.action = Intent.ACTION_VIEW
                if (MyApplication.isPlayStoreInstalled()) {
                    i.setClassName(
                        "com.android.vending",
                        "com.android.vending.AssetBrowserActivity"
                    )
                    val url = "https://play.google.com/store/apps/details?id=" + packgeName + "&referrer=utm_source%3DVSPlayer"
                    i.data = Uri.parse(url)
                } else {
                    val url = "market://details?id=$packgeName"
                    i.data = Uri.parse(url)

                }
            }
            mContext.startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
