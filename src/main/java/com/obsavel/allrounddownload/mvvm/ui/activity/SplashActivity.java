/*
 * Shows a splash screen that starts loading a splash ad. It then either posts JumpToMainRunnable
 * after 500 ms, when no native ad JSON is stored in shared preferences, or shows the stored ad's
 * image and counts down before opening MainActivity. The countdown is a Timer ticking once a
 * second whose task moves to the UI thread to lower secondsLeft and update the label. Skipping,
 * the last tick, onPause and onDestroy all call stopCountdown. onResume starts a new timer if the
 * label is visible and none is running, so the count carries on from where it stopped.
 */
package com.obsavel.allrounddownload.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.enjoy.ads.EAdBuilder;
import com.enjoy.ads.EnjoyAds;
import com.enjoy.ads.NativeAd;
import com.ixrebex.xvideoplayer.R;
import com.google.gson.Gson;
import com.obsavel.allrounddownload.util.Analytics;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class SplashActivity extends BaseActivity implements View.OnClickListener {
    public HashMap viewCache;
    /**
     * Starts at 3 and is never reset, so a countdown paused and resumed continues from the
     * remaining value.
     */
    public int secondsLeft = 3;
    /**
     * Null whenever no countdown runs; onResume relies on this to avoid starting a second timer.
     */
    public Timer countdownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app is already running and is launched again from the launcher, this instance
        // finishes at once, so no second splash is placed over the existing task.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    Intent.ACTION_MAIN.equals(intent.getAction())) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_splash);

        Analytics.with(this).logEvent("ENJOYADS_SPLASH_SCREEN_LOAD", "闪屏广告加载");
        EAdBuilder eAdBuilderSplash = new EAdBuilder(
                this,
                "SPLASH_AD_POSITION_ID",
                0,
                1,
                new AdLoadListener(this));
        EnjoyAds.loadAds(eAdBuilderSplash);

        // The label is filled before any countdown starts, showing the initial 3 seconds.
        String format = String.format(getResources().getString(R.string.str_jump_sec),
                Integer.valueOf(secondsLeft));
        TextView textView = (TextView) findCachedView(R.id.tvSplashSec);
        textView.setText(format);

        String key = "native_ad";
        String nativeAdJson = getSharedPreferences("all_download_info", MODE_PRIVATE)
                .getString(key, "");
        // A missing preference returns the default "", taking this branch; the countdown never
        // starts, so the label is not made visible here.
        if (TextUtils.isEmpty(nativeAdJson)) {
            new Handler().postDelayed(new JumpToMainRunnable(this), 500);
        } else {
            Gson gson = new Gson();
            // The listener is given the parsed ad itself; registerView then attaches the ad to the
            // splash container.
            NativeAd nativeAd = gson.fromJson(nativeAdJson, NativeAd.class);
            nativeAd.setiAdListener(new NativeAdListener(this,nativeAd));
            Glide.with(this)
                    .load(nativeAd.getScreenUrl())
                    .into((ImageView) findCachedView(R.id.ivSplash));
            nativeAd.registerView((ConstraintLayout) findCachedView(R.id.cLSplashContain));

            startCountdown();
        }
        ((TextView) findCachedView(R.id.tvSplashSec)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the seconds label skips the wait; stopping the timer first keeps a pending
            // tick from opening MainActivity a second time.
            case R.id.tvSplashSec:
                stopCountdown();
                // 跳转主页面
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    /**
     * 跳转主界面
     */
    public static final void jumpToMain(SplashActivity activity) {
        // Does the same steps as the skip tap, for callers outside this class.
        activity.stopCountdown();
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    @Override
    public View findCachedView(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View findViewById = (View) viewCache.get(resId);
        if (findViewById == null) {
            findViewById = findViewById(resId);
            viewCache.put(resId, findViewById);
        }
        return findViewById;
    }

    public final void startCountdown() {
        TextView textView = (TextView) findCachedView(R.id.tvSplashSec);
        // Visibility doubles as the flag onResume checks to decide whether a countdown was ever
        // started.
        textView.setVisibility(View.VISIBLE);

        countdownTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // The guard makes a tick that runs after the count reached zero do
                        // nothing. Trace from 3: ticks at 1 s, 2 s and 3 s show 2, 1 and 0, and
                        // the 0 tick stops the timer and opens MainActivity.
                        if (secondsLeft > 0) {
                            secondsLeft--;
                            String format =
                                    String.format(getResources().getString(R.string.str_jump_sec),
                                    Integer.valueOf(secondsLeft));
                            TextView textView = (TextView) findCachedView(R.id.tvSplashSec);
                            textView.setText(format);
                            if (secondsLeft == 0) {
                                stopCountdown();
                                // 跳转主页面
                                SplashActivity mActivity = SplashActivity.this;
                                mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                                mActivity.finish();
                            }

                        }


                    }
                });
            }
        };

        if (countdownTimer != null) {
            // The first tick comes one second after scheduling, then one tick every second.
            countdownTimer.schedule(timerTask, 1000, 1000);
        }

    }

    /**
     * Clearing the field after cancel lets repeated calls do nothing and tells onResume a new
     * timer is needed.
     */
    public final void stopCountdown() {
        if (countdownTimer != null) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            countdownTimer = null;
        }
    }

    @Override
    public void onPause() {
        // Stops ticking while the screen is hidden, so MainActivity is not opened in the
        // background; secondsLeft keeps its value.
        stopCountdown();
        super.onPause();
    }

    @Override
    public void onResume() {
        TextView textView = (TextView) findCachedView(R.id.tvSplashSec);
        // Only restarts when a countdown was started in onCreate, which is the only case where the
        // label was made visible.
        if (textView.getVisibility() == View.VISIBLE) {
            if (countdownTimer == null) {
                startCountdown();
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        stopCountdown();
        super.onDestroy();
    }
}
