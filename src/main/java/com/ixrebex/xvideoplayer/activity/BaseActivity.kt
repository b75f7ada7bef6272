package com.ixrebex.xvideoplayer.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.ixrebex.xvideoplayer.ads.AdmobInterstitialManager
import com.ixrebex.xvideoplayer.ads.FacebookInterstitialPreloader
import com.ixrebex.xvideoplayer.ads.DefaultPriorityPlayEndAdManager
import com.ixrebex.xvideoplayer.ads.HighPriorityPlayEndAdManager
import com.ixrebex.xvideoplayer.util.LogUtil
import com.ixrebex.xvideoplayer.util.UserPrefs

open class BaseActivity : AppCompatActivity() {
    lateinit var context:Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit field is set here, so calling showInterstitialAd before onCreate throws.
        context = this
    }

    /**
     * Shows at most one interstitial per call, taking the first loaded manager in the order high,
     * Admob (mid), default, Facebook. The stored count goes up only when an ad is actually shown.
     */
    fun showInterstitialAd() {
        val isCurrentDate = UserPrefs.isCurrentDate(context)
        var screenAdsShowCount = UserPrefs.getScreenAdsShowCount(context)
        // A new day stamps the current time and resets the stored count and the local one.
        if (!isCurrentDate) {
            UserPrefs.setCurrentDate(context, System.currentTimeMillis())
            UserPrefs.setScreenAdsShowCount(context, 0)
            screenAdsShowCount = 0
        }
        LogUtil.error(
            BaseActivityTag.tag,
            "isCurrentDate:$isCurrentDate,screenAdsShowCount:$screenAdsShowCount"
        )
        // Shows go ahead while the count is 0, 1 or 2.
        if (UserPrefs.isVip(context) || isFinishing || screenAdsShowCount > 2)  return

        if (HighPriorityPlayEndAdManager.getInstance().isLoaded) {
            HighPriorityPlayEndAdManager.getInstance().show(context)
            screenAdsShowCount++
            UserPrefs.setScreenAdsShowCount(context, screenAdsShowCount)
        } else if (AdmobInterstitialManager.getInstance().isAdLoaded) {
            AdmobInterstitialManager.getInstance().showLoadingDialog(context)
            screenAdsShowCount++
            UserPrefs.setScreenAdsShowCount(context, screenAdsShowCount)
        } else if (DefaultPriorityPlayEndAdManager.getInstance().isLoaded) {
            DefaultPriorityPlayEndAdManager.getInstance().show(context)
            screenAdsShowCount++
            UserPrefs.setScreenAdsShowCount(context, screenAdsShowCount)
        } else if (FacebookInterstitialPreloader.getInstance().isLoaded) {
            FacebookInterstitialPreloader.getInstance().show()
            screenAdsShowCount++
            UserPrefs.setScreenAdsShowCount(context, screenAdsShowCount)
        }
    }
}
