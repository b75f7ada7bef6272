/*
 * Loads a Facebook Audience Network native ad, logged under AD_STUDIO names, and hands it out
 * through getNativeAd. load builds a new NativeAd with an anonymous listener. On success the
 * listener sets the loaded flag; on error it moves AdSourceChain to its next source; it logs both
 * results through EventTracker. isLoaded reports whether the newest request has finished loading.
 * destroy frees the SDK ad and clears the flag but keeps the shared instance.
 */
package com.ixrebex.xvideoplayer.ads;

import android.content.Context;

import com.ixrebex.xvideoplayer.ads.queue.AdSourceChain;
import com.ixrebex.xvideoplayer.analytics.EventTracker;
import com.ixrebex.xvideoplayer.util.LogUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

public class FacebookNativeAdManager {

    private static final String TAG = "t";

    private Context context;

    public static FacebookNativeAdManager instance;

    private final String placementIdDefault = "YOUR_FB_HOME_NATIVE_PLACEMENT_ID";

    private NativeAd nativeAd;

    private boolean loaded = false;

    /**
     * Fixed after the first load that sets it; later adPlacementId arguments are ignored.
     */
    public String placementId = "";

    public FacebookNativeAdManager() {
    }

    public static FacebookNativeAdManager getInstance() {
        if (instance == null) {
            instance = new FacebookNativeAdManager();
        }
        return instance;
    }

    public void load(Context context, String adPlacementId) {
        LogUtil.error(TAG,"facebook_def Native ads manager init");
        this.context = context;
        // Example: load(ctx, "") on a fresh manager falls back to placementIdDefault.
        this.placementId = this.placementId.equals("") ? valueOrDefault(adPlacementId, this.placementIdDefault) : this.placementId;
        LogUtil.debug(TAG, "==========mPalcementId=" + this.placementId);

        // Each load replaces nativeAd, so getNativeAd() returns the newest object even while it is
        // still loading; isLoaded() is false until it has loaded.
        setLoaded(false);
        nativeAd = new NativeAd(this.context, this.placementId);
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtil.error(TAG,"Native ad failed to load: " + adError.getErrorMessage());

                EventTracker.getInstance(FacebookNativeAdManager.this.context).logEvent("AD_STUDIO_LOAD_FAIL", "首页原生广告加载失败");

                // On error the flag stays false, as load set it, and the next source in the chain
                // takes over.
                AdSourceChain.getInstance().showNext();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.debug(TAG,"Native ad is loaded and ready to be displayed!");

                setLoaded(true);
                EventTracker.getInstance(FacebookNativeAdManager.this.context).logEvent("AD_STUDIO_LOAD_SUCCESS", "首页原生广告加载成功");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd();

        EventTracker.getInstance(context).logEvent("AD_STUDIO_LOAD", "首页原生广告加载");
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    private String valueOrDefault(String value, String defaultValue) {
        return value == null || value.equals("") ? defaultValue : value;
    }

    /**
     * Unlike the interstitial managers, this keeps both the instance and the nativeAd reference,
     * so getNativeAd still returns the destroyed object. Exceptions from the SDK destroy are
     * logged instead of propagated.
     */
    public void destroy() {
        if (nativeAd != null) {
            try {
                nativeAd.destroy();
                // Reached only if the SDK destroy returned normally, so the flag stays as it was
                // when destroy throws.
                loaded = false;
            } catch (Exception e) {
                LogUtil.error(TAG,e.toString());
            }
        }
    }
}
