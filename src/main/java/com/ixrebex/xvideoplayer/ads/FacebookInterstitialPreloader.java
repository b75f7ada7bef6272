/*
 * Keeps a Facebook Audience Network interstitial, logged under AD_PLAY_END names, loaded ahead of
 * time, and requests it again after each dismissal. load builds the ad, clears the loaded flag and
 * calls requestAd, which starts the SDK request and logs it. onAdLoaded sets the flag.
 * onInterstitialDismissed clears it, requests again and posts InterstitialClosedEvent. onError
 * moves AdSourceRotation to its next source. show displays the ad only when the SDK reports it as
 * loaded.
 */
package com.ixrebex.xvideoplayer.ads;

import android.content.Context;

import com.ixrebex.xvideoplayer.ads.queue.AdSourceRotation;
import com.ixrebex.xvideoplayer.analytics.EventTracker;
import com.ixrebex.xvideoplayer.event.InterstitialClosedEvent;
import com.ixrebex.xvideoplayer.util.LogUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.greenrobot.eventbus.EventBus;

public class FacebookInterstitialPreloader implements InterstitialAdListener {

    private static final String TAG = "s";

    private Context context;
    public static FacebookInterstitialPreloader instance;

    private final String placementIdDefault       = "YOUR_FB_PLAY_END_INTERSTITIAL_PLACEMENT_ID";    //play结束时间插屏广告
    public InterstitialAd interstitialAd;

    private final int maxLoadRetries = 2;
    private boolean loaded = false;

    /**
     * Fixed after the first load that sets it; later adPlacementId arguments are ignored.
     */
    public String placementId = "";


    public FacebookInterstitialPreloader() {}

    public static FacebookInterstitialPreloader getInstance() {
        if( instance == null ) {
            instance = new FacebookInterstitialPreloader();
        }
        return instance;
    }

    public void load(Context context, String adPlacementId) {
        this.context = context;
        // Example: load(ctx, null) on a fresh preloader uses placementIdDefault, and load(ctx,
        // "y") afterwards still keeps it.
        this.placementId = this.placementId.equals("") ? valueOrDefault(adPlacementId,this.placementIdDefault) : this.placementId;
        LogUtil.debug(TAG, "==========mPalcementId=" + this.placementId);

        // The new ad is not loaded yet, whatever the one it replaces was.
        setLoaded(false);
        interstitialAd = new InterstitialAd(context, this.placementId);

        interstitialAd.setAdListener(this);
        requestAd();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
            setLoaded(false);
            // Requesting again here keeps a fresh ad ready for the next show without another load
            // call.
            requestAd();

        // This is the same event AdmobInterstitialManager posts on close, so subscribers get one
        // signal whichever network showed the ad.
        EventBus.getDefault().post(new InterstitialClosedEvent());
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        LogUtil.debug(TAG, "error:" + adError.getErrorMessage());

        // The loaded flag is not touched here; after load it is already false.
        AdSourceRotation.getInstance().showNext();

        EventTracker.getInstance(context).logEvent("AD_PLAY_END_LOAD_FAIL", "播放完成插屏广告加载失败");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        LogUtil.debug(TAG,"=adLoaded=");

        setLoaded(true);
        EventTracker.getInstance(context).logEvent("AD_PLAY_END_LOAD_SUCCESS", "播放完成插屏广告加载成功");
    }

    @Override
    public void onAdClicked(Ad ad) {
        EventTracker.getInstance(context).logEvent("AD_PLAY_END_CLICK", "播放完成插屏广告点击");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    /**
     * Unlike FacebookInterstitialManager.show, this sets no MyApplication flag.
     */
    public void show() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();

            EventTracker.getInstance(context).logEvent("AD_PLAY_END_SHOW", "播放完成插屏广告展示");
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

    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            FacebookInterstitialPreloader.instance = null;
        }
    }

    /**
     * Shared by load and onInterstitialDismissed, so every request is logged the same way.
     */
    private void requestAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
            EventTracker.getInstance(context).logEvent("AD_PLAY_END_LOAD", "播放完成插屏广告加载");
        }
    }

}
