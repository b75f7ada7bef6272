/*
 * Keeps one Google Mobile Ads interstitial: init requests it, it is requested again after every
 * close, and showLoadingDialog shows it behind a one-second loading dialog. init builds the ad and
 * attaches a listener. The listener keeps the adLoaded flag in step with load results, passes a
 * failed load to AdSourceRotation's next source, posts an InterstitialClosedEvent on close, and
 * logs each stage through EventTracker. showLoadingDialog opens a dialog and queues a message; the
 * handler then dismisses the dialog and calls show. The shared instance lasts until release clears
 * it.
 */
package com.ixrebex.xvideoplayer.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.ads.queue.AdSourceRotation;
import com.ixrebex.xvideoplayer.analytics.EventTracker;
import com.ixrebex.xvideoplayer.event.InterstitialClosedEvent;
import com.ixrebex.xvideoplayer.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.greenrobot.eventbus.EventBus;

public class AdmobInterstitialManager {

    private static final String TAG = "o";

    private Context context;
    public static AdmobInterstitialManager instance;

    private InterstitialAd interstitialAd;
    /**
     * Used as the unit id only when no placement id is set yet and init receives a null or empty
     * one.
     */
    private String adUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    private ProgressDialog progressDialog;
    private boolean adLoaded = false;

    /**
     * Once this is non-empty it stays fixed, and later init calls ignore their adPlacementId
     * argument.
     */
    public String placementId = "";

    public static AdmobInterstitialManager getInstance() {
        if( instance == null ) {
            instance = new AdmobInterstitialManager();
        }
        return instance;
    }

    public void init(Context context, String adPlacementId) {
        this.context = context;
        // Example: init(ctx, "a") then init(ctx, "b") keeps "a", because the second call sees a
        // non-empty placementId; init(ctx, null) on a fresh manager falls back to adUnitId.
        this.placementId = this.placementId.equals("") ? valueOrDefault(adPlacementId,this.adUnitId) : this.placementId;
        LogUtil.debug(TAG, "==========mPalcementId=" + this.placementId);

        // Each init builds a new InterstitialAd and listener, replacing the reference to any
        // earlier one.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(placementId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // The flag is cleared before the reload, so isAdLoaded stays false until the new
                // request reaches onAdLoaded.
                setAdLoaded(false);
                loadAd();

                // The event is posted after the next request has already started.
                EventBus.getDefault().post(new InterstitialClosedEvent());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                setAdLoaded(false);

                LogUtil.debug(TAG, "=======onAdFailedToLoad=======");

                // A failed load is not retried here; the next ad source takes over and adLoaded
                // stays false.
                AdSourceRotation.getInstance().showNext();

                EventTracker.getInstance(AdmobInterstitialManager.this.context).logEvent("AD_PLAY_END_LOAD_FAIL", "播放完成插屏广告加载失败");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                EventTracker.getInstance(AdmobInterstitialManager.this.context).logEvent("AD_PLAY_END_SHOW", "播放完成插屏广告展示");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                LogUtil.debug(TAG, "=======onAdLoaded=======");

                setAdLoaded(true);

                EventTracker.getInstance(AdmobInterstitialManager.this.context).logEvent("AD_PLAY_END_LOAD_SUCCESS", "播放完成插屏广告加载成功");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();

                EventTracker.getInstance(AdmobInterstitialManager.this.context).logEvent("AD_PLAY_END_CLICK", "播放完成插屏广告点击");
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        EventTracker.getInstance(context).logEvent("AD_PLAY_END_LOAD", "播放完成插屏广告加载");
    }

    /**
     * Does nothing once release has cleared interstitialAd.
     */
    private void loadAd() {
        if (interstitialAd != null) {

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            EventTracker.getInstance(context).logEvent("AD_PLAY_END_LOAD", "播放完成插屏广告加载");
        }
    }

    public void showLoadingDialog(Context context) {
        if (interstitialAd != null) {
            progressDialog = ProgressDialog.show(context, "",
                    context.getString(R.string.loading));
            // After 1000 ms handleMessage dismisses the dialog and calls show; handleMessage does
            // not read the message's what value of 0.
            handler.sendEmptyMessageDelayed(0, 1000L);
        }
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    private String valueOrDefault(String value, String defaultValue) {
        return value == null || value.equals("") ? defaultValue : value;
    }

    // Dismisses the loading dialog, then shows the interstitial
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // show is called without checking adLoaded.
            if (interstitialAd != null) {
                interstitialAd.show();
            }
        }
    };

    /**
     * Clears both the ad and the shared instance only when an ad exists; the next getInstance then
     * builds a fresh manager whose placementId is empty again.
     */
    public void release() {
        if (interstitialAd != null) {
            interstitialAd = null;
            AdmobInterstitialManager.instance = null;
        }
    }

}
