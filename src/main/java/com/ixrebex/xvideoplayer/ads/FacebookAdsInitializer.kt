/*
 * Starts the Audience Network SDK from a context, but only when the SDK says it is not yet
 * initialized; the listener then logs the init result's message.
 */
package com.ixrebex.xvideoplayer.ads

import android.content.Context
import com.ixrebex.xvideoplayer.util.LogUtil
import com.facebook.ads.AudienceNetworkAds

object  FacebookAdsInitializer {
    /**
     * The tag is the simple name of AdsInitListener, not of this object.
     */
    val tag = AdsInitListener::class.simpleName

    fun initialize(context: Context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context)
                .withInitListener(AdsInitListener()).initialize()
        }
    }

    class AdsInitListener constructor() :
        AudienceNetworkAds.InitListener {
        override fun onInitialized(initResult: AudienceNetworkAds.InitResult?) {
            LogUtil.error(tag, initResult?.message)
        }
    }
}
