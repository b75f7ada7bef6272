/*
 * Sets up the database, statistics, ad SDKs and a package-install receiver when the process
 * starts, and shows an app-open ad when the user comes back to the app from the background. The
 * lifecycle callbacks share the isForeground flag. onActivityStopped clears it once the process is
 * no longer foreground. The next onActivityStarted then uses it to show at most two open ads per
 * calendar day, counted in shared preferences. onCreate starts Mobile Ads and, in its completion
 * listener, builds one ad-configuration request from the channel lists and app version, then hands
 * the reply to ShuffleAdsConfigLoader.
 */
package com.obsavel.allrounddownload.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.enjoy.ads.EnjoyAds
import com.ixrebex.xvideoplayer.R
import com.obsavel.allrounddownload.VsCommunity.Api.VSCommunityRequest
import com.obsavel.allrounddownload.ads.entity.ShuffleAdsRequestParam
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import lib.video.common.base.BaseApplication
import lib.video.main.ads.AdChannelConfig
import lib.video.main.ads.AdmobOpenAdForHome
import lib.video.main.ads.AdsInitGate
import lib.video.main.ads.ShuffleAdsConfigLoader
import lib.video.main.db.DatabaseInitializer
import lib.video.main.ui.tools.receiver.PackageAddedReceiver
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MyApplication : BaseApplication(), Application.ActivityLifecycleCallbacks {
    /**
     * Starts true, so the first activity start after launch shows no open ad. Only a return after
     * onActivityStopped saw the process leave the foreground does.
     */
    var isForeground = true

    override fun onActivityStarted(activity: Activity) {
        // The flag is set back to true before any other check. A return that skips the ad (limit
        // reached, finishing activity, ad not loaded) still counts as the return, so later starts
        // of other activities inside the app do not try again.
        if (!isForeground) {
            isForeground = true
            if (!activity.isFinishing) {
                val openTimes = activity.getSharedPreferences(
                    "all_download_info",
                    Context.MODE_PRIVATE
                ).getInt("open_ad_times", 0)
                val storedDate = activity.getSharedPreferences(
                    "all_download_info",
                    Context.MODE_PRIVATE
                ).getString("open_date", "")
                // Goes on while the count stored today is below 2; a count stored on an earlier
                // day is reset below when the ad shows.
                if (openTimes < 2 || storedDate != SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())) {
                    val admobOpen = AdmobOpenAdForHome.getInstance()
                    // If no ad is loaded, nothing is shown and the daily count and date stay
                    // unchanged.
                    if (admobOpen.isAdLoaded) {
                        // The loading dialog is stored on the ad object rather than kept here. The
                        // one-second delay lets it appear before showAd runs.
                        admobOpen.loadingDialog = ProgressDialog.show(
                            activity,
                            "",
                            activity.getString(R.string.str_loading)
                        )
                        Handler().postDelayed({
                            admobOpen.showAd(activity)
                        }, 1000)
                        // The count is bumped when the show is scheduled, not after the delayed
                        // showAd call has run.
                        var times = activity.getSharedPreferences(
                            "all_download_info",
                            Context.MODE_PRIVATE
                        ).getInt("open_ad_times", 0)
                        val currentDate = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())
                        var flag = false
                        val openDate = activity.getSharedPreferences(
                            "all_download_info",
                            Context.MODE_PRIVATE
                        ).getString("open_date", "")
                        // Example: date stored yesterday with count 2 saves today's date and sets
                        // times to 1. A second return today passes 1 < 2 and sets times to 2. A
                        // third return sees 2 with the same date, so the outer check skips. Dates
                        // use the device's default time zone.
                        if (currentDate != openDate) {
                            activity.getSharedPreferences(
                                "all_download_info",
                                Context.MODE_PRIVATE
                            ).edit().putString("open_date", currentDate).apply()
                        } else {
                            flag = true
                        }
                        if (flag) {
                            times++
                        } else {
                            times = 1
                        }
                        activity.getSharedPreferences("all_download_info", Context.MODE_PRIVATE)
                            .edit().putInt("open_ad_times", times).apply()
                    }
                }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The app's own process is found by name among the running processes. If it is still
        // IMPORTANCE_FOREGROUND, for example while another of its activities is on screen, the
        // flag stays true. Otherwise it becomes false, and the next start counts as a return from
        // the background.
        val list = am.runningAppProcesses
        var stillForeground = false
        for (process in list) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && process.processName == applicationInfo.processName
            ) {
                stillForeground = true
            }
        }
        isForeground = stillForeground
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onCreate() {
        super.onCreate()
        // Registered before anything else, so the open-ad logic sees every activity start.
        registerActivityLifecycleCallbacks(this)
        // Opens the local database under this file name at schema version 1.
        DatabaseInitializer.init(this, "VideoPlayer.db", 1)
        EnjoyStaInternal.getInstance().setDebug(false)
        EnjoyStaInternal.getInstance().init(this, 2)
        MobileAds.initialize(
            this,
            object : OnInitializationCompleteListener {
                override fun onInitializationComplete(status: InitializationStatus) {
                    // AdsInitGate is a process-wide flag. The configuration request is therefore
                    // sent at most once per process, even if this listener runs again.
                    if (!AdsInitGate.isInitialized) {
                        AdsInitGate.isInitialized = true
                        val context = this@MyApplication
                        val handler = Handler()
                        Log.e("c0", "initAllAds")


                        // 初始化全局广告配置加载器
                        if (ShuffleAdsConfigLoader.instance == null) {
                            // The loader is a shared instance created lazily here, and reused if
                            // something already set it.
                            ShuffleAdsConfigLoader.instance = ShuffleAdsConfigLoader()
                        }
                        val loader = ShuffleAdsConfigLoader.instance!!

                        Log.e("g", "获取全局广告配置开始")
                        val requestParam = ShuffleAdsRequestParam()
                        requestParam.setActionId("/shuffleClient/getShuffleInfo.htm")


                        //主页横幅广告支持的广告渠道
                        var chainSupportChannel = ""
                        // Joins the channel names with commas and no trailing comma: [x, y, z]
                        // becomes "x,y,z", one element gives just that element, and an empty list
                        // gives an empty string. The same pattern repeats for each placement
                        // below.
                        for ((index, channel) in AdChannelConfig.mainBannerChannels.withIndex()) {
                            chainSupportChannel += channel
                            if (index != AdChannelConfig.mainBannerChannels.size - 1) {
                                chainSupportChannel += ","
                            }
                        }
                        requestParam.setMainBannerSuportAdChannels(
                            chainSupportChannel
                        )

                        var homeScreenSupportChannel = ""
                        for ((index, channel) in AdChannelConfig.homeScreenChannels.withIndex()) {
                            homeScreenSupportChannel += channel
                            if (index != AdChannelConfig.homeScreenChannels.size - 1) {
                                homeScreenSupportChannel += ","
                            }
                        }
                        requestParam.setHomeScreenSuportAdChannels(
                            homeScreenSupportChannel
                        )

                        var mystudioSupportChannel = ""
                        for ((index, channel) in AdChannelConfig.mystudioChannels.withIndex()) {
                            mystudioSupportChannel += channel
                            if (index != AdChannelConfig.mystudioChannels.size - 1) {
                                mystudioSupportChannel += ","
                            }
                        }
                        requestParam.setMystudioSupportedChannels(mystudioSupportChannel)


                        var playCompleteSupportChannel = ""
                        for ((index, channel) in AdChannelConfig.playCompleteChannels.withIndex()) {
                            playCompleteSupportChannel += channel
                            if (index != AdChannelConfig.playCompleteChannels.size - 1) {
                                playCompleteSupportChannel += ","
                            }
                        }
                        requestParam.setPlayCompleteAccSuportAdChannels(playCompleteSupportChannel)

                        //下载完成页广告支持的广告渠道
                        var downCompleteSupportChannel = ""
                        // The download-complete string is built here but passed to its setter only
                        // after the start-screen one.
                        for ((index, channel) in AdChannelConfig.downCompleteChannels.withIndex()) {
                            downCompleteSupportChannel += channel
                            if (index != AdChannelConfig.downCompleteChannels.size - 1) {
                                downCompleteSupportChannel += ","
                            }
                        }
                        var startScreenSupportChannel = ""
                        for ((index, channel) in AdChannelConfig.startScreenChannels.withIndex()) {
                            startScreenSupportChannel += channel
                            if (index != AdChannelConfig.startScreenChannels.size - 1) {
                                startScreenSupportChannel += ","
                            }
                        }
                        requestParam.setStartScreenAccSuportAdChannels(startScreenSupportChannel)
                        requestParam.setDownCompleteAccSuportAdChannels(
                            downCompleteSupportChannel
                        )
                        // Both flags are sent as 0. Their effect is decided by the receiving side
                        // of the request.
                        requestParam.setIsNeedZonecode(0)
                        requestParam.setIsNotShuffle(0)

                        var verName = ""
                        val nameContext = BaseApplication.appContext
                        // If the package lookup throws, the stack trace is printed and the empty
                        // name is sent, so the request still goes out.
                        try {
                            verName = nameContext.packageManager.getPackageInfo(
                                nameContext.packageName,
                                0
                            ).versionName
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                        requestParam.setAppVerName(verName)
                        var versionCode = 0
                        val codeContext = BaseApplication.appContext
                        // Uses the int versionCode from PackageInfo. On failure, 0 is sent, in the
                        // same way as the name above.
                        try {
                            versionCode = codeContext.packageManager.getPackageInfo(
                                codeContext.packageName,
                                0
                            ).versionCode
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                        requestParam.setAppVerCode(versionCode)

                        Log.d("g", "umentChannleGOOGLEPLAY")
                        // The channel is a fixed value, sent the same way on every build.
                        requestParam.setUmengChannel("GOOGLEPLAY")


                        Log.d("g", "packageNamecom.ixrebex.xvideoplayer")
                        // The package name is a literal string, not read from the context, so it
                        // stays the same whatever package the app is installed as.
                        requestParam.setPkgName("com.ixrebex.xvideoplayer")

                        // After the module is set, the request is sent. Its reply callback passes
                        // the channel id, the show-ad interface and the response object, together
                        // with this application context and the handler created above, to
                        // loader.handleShuffleResult.
                        requestParam.setModule("1");
                        //设置Listener

                        VSCommunityRequest.Builder().putParam(
                            requestParam, context
                        ) { listenerChannelId, iRequestShowAd, responseObject ->
                            loader.handleShuffleResult(
                                context,
                                handler,
                                listenerChannelId,
                                iRequestShowAd,
                                responseObject
                            )
                        }
                            .sendRequest()

                    }
                }
            }
        )
        // Runs as soon as MobileAds.initialize returns, without waiting for the completion
        // listener, so it does not depend on the configuration request.
        EnjoyAds.init(this, "1123")

        EnjoyAds.setEnjoyTest(false)

        val packageFilter = IntentFilter()
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED) //接收安装广播
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package")
        // Registered at runtime, so install broadcasts reach PackageAddedReceiver only while this
        // process is alive.
        registerReceiver(PackageAddedReceiver(), packageFilter)
    }


}
