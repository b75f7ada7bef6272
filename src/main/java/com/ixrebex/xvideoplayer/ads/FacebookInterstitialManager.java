/*
 * Loads and shows a Facebook Audience Network interstitial whose events are logged under AD_FIRST
 * names. load builds the ad with a placement id, registers this object as its listener and starts
 * the request. The callbacks update the loaded flag, log through EventTracker and, on error, move
 * AdSourceQueue to its next source. show displays the ad and sets MyApplication's startAdShown
 * flag. destroy frees the SDK ad and clears the shared instance.
 */
package com.ixrebex.xvideoplayer.ads;

import android.content.Context;

import com.ixrebex.xvideoplayer.MyApplication;
import com.ixrebex.xvideoplayer.ads.queue.AdSourceQueue;
import com.ixrebex.xvideoplayer.analytics.EventTracker;
import com.ixrebex.xvideoplayer.util.LogUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialManager  implements InterstitialAdListener {

    private static final String TAG = "r";

    private Context context;
    public static FacebookInterstitialManager instance;

    private final String placementIdDefault = "YOUR_FB_STARTUP_INTERSTITIAL_PLACEMENT_ID";
    public InterstitialAd interstitialAd;

    private final int maxLoadRetries = 2;
    private boolean loaded = false;

    /**
     * Stays fixed after the first load that sets it; later load arguments are ignored.
     */
    public String placementId = "";

    public FacebookInterstitialManager() {}

    public static FacebookInterstitialManager getInstance() {
        if( instance == null ) {
            instance = new FacebookInterstitialManager();
        }
        return instance;
    }

    public void load(Context context, String adPlacementId) {
        this.context = context;
        // Example: load(ctx, "") on a fresh manager uses placementIdDefault, and a later load(ctx,
        // "x") still keeps that default.
        this.placementId = this.placementId.equals("") ? valueOrDefault(adPlacementId,this.placementIdDefault) : this.placementId;
        LogUtil.debug(TAG, "==========mPalcementId=" + this.placementId);

        // A new SDK ad replaces the old reference on every load; the old one is not destroyed
        // here.
        interstitialAd = new InterstitialAd(context, this.placementId);

        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();


        EventTracker.getInstance(context).logEvent("AD_FIRST_LOAD", "启动插屏广告加载");
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
            // Dismissal only clears the flag and makes no new request, so another load call is
            // needed before the next show.
            setLoaded(false);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        LogUtil.debug(TAG, "error:" + adError.getErrorMessage());

        setLoaded(false);

        // A failed load passes control to the next queued source instead of retrying.
        AdSourceQueue.getInstance().showNext();

        EventTracker.getInstance(context).logEvent("AD_FIRST_LOAD_FAIL", "启动插屏广告加载失败");

    }

    @Override
    public void onAdLoaded(Ad ad) {
        LogUtil.debug(TAG,"=adLoaded=");
        EventTracker.getInstance(context).logEvent("AD_FIRST_LOAD_SUCCESS", "启动插屏广告加载成功");

        setLoaded(true);
    }

    @Override
    public void onAdClicked(Ad ad) {
        EventTracker.getInstance(context).logEvent("AD_FIRST_CLICK", "启动插屏广告点击");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    /**
     * Shows only when the SDK reports a loaded ad and otherwise does nothing. A successful show
     * also sets MyApplication's startAdShown flag.
     */
    public void show() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            MyApplication.getInstance().startAdShown = true;

            EventTracker.getInstance(context).logEvent("AD_FIRST_SHOW", "启动插屏广告展示");
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    private String valueOrDefault(String value, String defaultValue) {
        return value == null || value.equals("") ? defaultValue : value;
    }

    /**
     * The shared instance is cleared, so the next getInstance returns a new manager with an empty
     * placementId.
     */
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            FacebookInterstitialManager.instance = null;
        }
    }
}
