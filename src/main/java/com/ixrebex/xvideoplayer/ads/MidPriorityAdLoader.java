/*
 * Fetches a native ad for one placement via the mobile ads AdLoader and retains it for showing
 * later. load fixes the placement, sets a callback that saves the delivered UnifiedNativeAd and a
 * listener that reports events and maintains the loaded flag, then starts the load. When loading
 * fails, AdSourceChain is asked for its next source, making this loader one link of that chain.
 * release destroys the held ad.
 */
package com.ixrebex.xvideoplayer.ads;

import android.content.Context;

import com.ixrebex.xvideoplayer.ads.queue.AdSourceChain;
import com.ixrebex.xvideoplayer.analytics.EventTracker;
import com.ixrebex.xvideoplayer.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class MidPriorityAdLoader {
    private final static String TAG = "e";
    /**
     * Public shared instance built lazily by getInstance; context, placement and ad persist across
     * loads.
     */
    public static MidPriorityAdLoader instance;

    private String placementIdDefault = "YOUR_AD_UNIT_ID_MID";
    private boolean loaded = false;
    /**
     * Saved from the latest load so the later callbacks can hand it to EventTracker.
     */
    private Context context;        //声明一个上下文
    //声明原生高级广告信息对象
    private UnifiedNativeAd nativeAd;

    /**
     * Chosen on the first load: once non-empty it stays, and later placementId arguments are
     * ignored.
     */
    public String placement = "";

    public static MidPriorityAdLoader getInstance() {
        if (instance == null)
            instance = new MidPriorityAdLoader();
        return instance;
    }

    public void load(final Context context, String placementId) {
        this.context = context;
        // A first load(ctx, null) or load(ctx, "") takes placementIdDefault; a later load(ctx,
        // "z") keeps it because placement is no longer empty.
        placement = placement.equals("") ? defaultIfEmpty(placementId, this.placementIdDefault) : placement;
        LogUtil.debug(TAG, "==========mPalcementId=" + placement);
        AdLoader.Builder builder = new AdLoader.Builder(context, placement);
        // The delivered ad is stored in nativeAd for getNativeAd, and the callback logs a line of
        // its own.
        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            EventTracker.getInstance(MidPriorityAdLoader.this.context).logEvent("AD_STUDIO_LOAD_SUCCESS", "首页原生广告加载成功");
            LogUtil.error(TAG, "=========onAppInstallAdLoaded========");
            setLoaded(true);
            nativeAd = unifiedNativeAd;
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogUtil.error(TAG, "=========onAdFailedToLoad=======i=" + errorCode);
                EventTracker.getInstance(MidPriorityAdLoader.this.context).logEvent("AD_STUDIO_LOAD_FAIL", "首页原生广告加载失败");
                setLoaded(false);
                AdSourceChain.getInstance().showNext();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                setLoaded(true);
                LogUtil.error(TAG, "=========onAdLoaded========");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogUtil.error(TAG, "=========onAdOpened========");
                EventTracker.getInstance(MidPriorityAdLoader.this.context).logEvent("AD_STUDIO_SHOW", "首页原生广告展示");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogUtil.error(TAG, "=========onAdClicked========");
                EventTracker.getInstance(MidPriorityAdLoader.this.context).logEvent("AD_STUDIO_CLICK", "首页原生广告点击");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                LogUtil.error(TAG, "=========onAdLeftApplication========");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtil.error(TAG, "=========onAdClosed========");
            }
        }).build().loadAd(new AdRequest.Builder().build());

        // Logged as soon as the request is started, ahead of any callback, since loadAd does not
        // wait.
        EventTracker.getInstance(MidPriorityAdLoader.this.context).logEvent("AD_STUDIO_LOAD", "首页原生广告加载");
    }

    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Null and the empty string both yield the default.
     */
    private String defaultIfEmpty(String str, String defaultValue) {
        return (str == null || str.equals("")) ? defaultValue : str;
    }

    /**
     * Destroys and nulls the held ad; loaded and placement are left as they are, so isLoaded may
     * still be true.
     */
    public void release() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
