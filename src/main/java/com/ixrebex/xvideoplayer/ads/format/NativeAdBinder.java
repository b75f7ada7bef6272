package com.ixrebex.xvideoplayer.ads.format;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.ads.DefaultPriorityAdLoader;
import com.ixrebex.xvideoplayer.ads.FacebookNativeAdManager;
import com.ixrebex.xvideoplayer.ads.HighPriorityAdLoader;
import com.ixrebex.xvideoplayer.ads.MidPriorityAdLoader;

/**
 * Draws the first loaded native ad (the AdMob loaders, then Facebook, in AdSourceChain.isAnyLoaded
 * order) into a list row's ad container. The ads carry no assets, so the row is a plain
 * placeholder; the drawn ad is kept as the row view's tag.
 */
public class NativeAdBinder {

    private static NativeAdBinder instance;

    public static NativeAdBinder getInstance() {
        if (instance == null) {
            instance = new NativeAdBinder();
        }
        return instance;
    }

    /** Folder list row (rl_folder_ad). */
    public void showBigNativeAd(Context context, RelativeLayout container) {
        showNativeAd(context, container, R.layout.native_ad_big);
    }

    /** Video file list row (rl_ad). */
    public void showSmallNativeAd(Context context, RelativeLayout container) {
        showNativeAd(context, container, R.layout.native_ad_small);
    }

    /**
     * Replaces what the container held; with no loaded ad it stays empty.
     */
    private void showNativeAd(Context context, RelativeLayout container, int layoutId) {
        container.removeAllViews();
        Object nativeAd = firstLoadedAd();
        if (nativeAd == null) {
            return;
        }
        View adView = LayoutInflater.from(context).inflate(layoutId, container, false);
        adView.setTag(nativeAd);
        container.addView(adView);
    }

    private Object firstLoadedAd() {
        if (MidPriorityAdLoader.getInstance().isLoaded() && MidPriorityAdLoader.getInstance().getNativeAd() != null) {
            return MidPriorityAdLoader.getInstance().getNativeAd();
        }
        if (DefaultPriorityAdLoader.getInstance().isLoaded() && DefaultPriorityAdLoader.getInstance().getNativeAd() != null) {
            return DefaultPriorityAdLoader.getInstance().getNativeAd();
        }
        if (HighPriorityAdLoader.getInstance().isLoaded() && HighPriorityAdLoader.getInstance().getNativeAd() != null) {
            return HighPriorityAdLoader.getInstance().getNativeAd();
        }
        if (FacebookNativeAdManager.getInstance().isLoaded() && FacebookNativeAdManager.getInstance().getNativeAd() != null) {
            return FacebookNativeAdManager.getInstance().getNativeAd();
        }
        return null;
    }
}
