/*
 * Loads and shows an app-start Google Mobile Ads interstitial through one lazily created shared
 * instance. load must come first, because it builds the InterstitialAd, attaches a listener and
 * sends a single request. The listener maintains the loaded flag behind isLoaded and logs each
 * stage to EventTracker; on failure it tells AdSourceQueue to show its next source. show puts up a
 * loading dialog, and a Handler bound to the constructing thread dismisses it one second later,
 * displays the ad and records in MyApplication that the start ad was shown.
 */
package com.ixrebex.xvideoplayer.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixrebex.xvideoplayer.MyApplication;
import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.ads.queue.AdSourceQueue;
import com.ixrebex.xvideoplayer.analytics.EventTracker;
import com.ixrebex.xvideoplayer.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class DefaultPriorityStartAdManager {

    private static final String tag = "j";

    /**
     * Cleared by release, so the next getInstance starts over with an empty placementId.
     */
    public static DefaultPriorityStartAdManager instance;

    private Context context;
    private ProgressDialog progressDialog;
    private InterstitialAd interstitial;

    private String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    private boolean loaded = false;
    /**
     * Fixed by the first load; a later load with a different pId keeps the first value.
     */
    public String placementId = "";

    public DefaultPriorityStartAdManager() {

    }

    public static DefaultPriorityStartAdManager getInstance() {
        if(instance == null) {
            instance = new DefaultPriorityStartAdManager();
        }

        return instance;
    }

    /**
     * Every call makes a new InterstitialAd and sends a request. loaded keeps whatever value it
     * had until the new request reports.
     */
    public void load(Context context, String pId) {
        this.context = context;

        // The placement id is only chosen on the first load
        placementId = placementId.equals("") ? valueOrDefault(pId, adUnitId) : placementId;
        LogUtil.debug(tag, "==========mPalcementId=" + placementId);

        interstitial = new InterstitialAd(this.context);
        interstitial.setAdUnitId(placementId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                EventTracker.getInstance(DefaultPriorityStartAdManager.this.context).logEvent("AD_FIRST_SHOW", "启动插屏广告展示");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtil.debug(tag, "=======onAdLoaded=======");
                setLoaded(true);
                EventTracker.getInstance(DefaultPriorityStartAdManager.this.context).logEvent("AD_FIRST_LOAD_SUCCESS", "启动插屏广告加载成功");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                EventTracker.getInstance(DefaultPriorityStartAdManager.this.context).logEvent("AD_FIRST_CLICK", "启动插屏广告点击");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Only the flag is cleared and no new request is made, so after a close isLoaded
                // stays false until load runs again.
                setLoaded(false);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                setLoaded(false);
                LogUtil.debug(tag, "=======onAdFailedToLoad=======" + errorCode);
                // The failure is handed to the queue's next source, and there is no retry here.
                AdSourceQueue.getInstance().showNext();
                EventTracker.getInstance(DefaultPriorityStartAdManager.this.context).logEvent("AD_FIRST_LOAD_FAIL", "启动插屏广告加载失败");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        EventTracker.getInstance(this.context).logEvent("AD_FIRST_LOAD", "启动插屏广告加载");
    }

    /**
     * The ad is shown after the delay regardless of isLoaded. The dialog attaches to this context,
     * not the one given to load.
     */
    public void show(final Context context) {
        if (interstitial != null) {
            progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading));
            // The message's what value 0 is not read; the 1000 ms delay alone sets when the ad
            // appears.
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    // Dismisses the loading dialog, then hands over to the interstitial
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Null here if release ran during the one-second wait.
            if (interstitial != null) {
                interstitial.show();
                // The startAdShown flag is set only if an interstitial still exists when the
                // delayed message runs.
                MyApplication.getInstance().startAdShown = true;
            }
        }
    };

    /**
     * null and "" both yield defaultValue; any other string is returned as is.
     */
    private String valueOrDefault(String value, String defaultValue)
    {
        return (value == null || value.equals("")) ? defaultValue : value;
    }

    /**
     * Nothing changes unless an interstitial exists. A delayed message that is already queued
     * still runs and finds interstitial null.
     */
    public void release(){
        if (interstitial != null) {
            interstitial = null;
            instance = null;
        }
    }
}
