package com.ixrebex.xvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixrebex.stub.config.ConfigServer;
import com.ixrebex.xvideoplayer.ads.*;
import com.ixrebex.xvideoplayer.ads.queue.AdSourceChain;
import com.ixrebex.xvideoplayer.ads.queue.AdSourceQueue;
import com.ixrebex.xvideoplayer.ads.queue.AdSourceRotation;
import com.ixrebex.xvideoplayer.player.VideoPlayerActivity;
import com.ixrebex.xvideoplayer.start.Host;
import com.ixrebex.xvideoplayer.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The ad configuration request, the waterfall queues, the interstitials' rules, native rows. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<ActivityController<?>> started = new ArrayList<>();
    private int eventMark;

    @Before
    public void setUp() throws Exception {
        resetAds();
        eventMark = FirebaseAnalytics.getInstance(null).getLoggedEventNames().size();
        File videos = tmp.newFolder("videos");
        // Three folders of three 3 s videos: index 2 exists in the folder list and in each folder.
        for (String folder : new String[]{"a", "b", "c"}) {
            for (int i = 1; i <= 3; i++) Videos.mp4(new File(videos, folder), folder + i + ".mp4", 3000);
        }
        Host.setUp(videos);
    }

    @After
    public void tearDown() {
        Host.stopServers();
        Collections.reverse(started);
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        resetAds();
    }

    /** The ad singletons live across test classes: every test starts with empty queues and no failures. */
    private static void resetAds() {
        AdSourceQueue.reset();
        AdSourceChain.reset();
        AdSourceRotation.reset();
        DefaultPriorityStartAdManager.instance = null;
        HighPriorityStartAdManager.instance = null;
        MidPriorityStartAdManager.instance = null;
        FacebookInterstitialManager.instance = null;
        DefaultPriorityPlayEndAdManager.instance = null;
        HighPriorityPlayEndAdManager.instance = null;
        AdmobInterstitialManager.instance = null;
        FacebookInterstitialPreloader.instance = null;
        MidPriorityAdLoader.instance = null;
        DefaultPriorityAdLoader.instance = null;
        HighPriorityAdLoader.instance = null;
        FacebookNativeAdManager.instance = null;
        MobileAds.failLoads = false;
        AdSettings.failLoads = false;
        BillingClient.clearTestPurchases();
    }

    @Test
    public void configRequestIsDecryptedCachedAndUsed() throws Exception {
        Host.startServers(tmp.getRoot());
        MainActivity main = start(MainActivity.class, null);
        await(() -> HighPriorityPlayEndAdManager.getInstance().isLoaded());

        List<ConfigServer.LoggedRequest> requests = adRequests();
        assertEquals(1, requests.size());
        ConfigServer.LoggedRequest request = requests.get(0);
        assertEquals(200, request.status);
        assertEquals("sso.appbackend.example", request.host);
        assertEquals(ConfigServer.SHUFFLE_INFO_PATH, request.path);
        assertTrue(request.json, request.json.contains("\"name\":\"/shuffleClient/getShuffleInfo.htm\"")
                && request.json.contains("\"title\":\"GOOGLEPLAY\"")
                && request.json.contains("\"description\":\"com.ixrebex.xvideoplayer\""));

        String cached = UserPrefs.getAppAdChannel(main);
        assertTrue(cached, cached.contains("\"retCode\":1") && cached.contains("1000000001"));
        // Each queue loaded its first source with the answer's unit id.
        assertEquals("ca-app-pub-0000000000000000/1000000001", HighPriorityStartAdManager.getInstance().placementId);
        assertTrue(HighPriorityStartAdManager.getInstance().isLoaded());
        // The native chain's first source, ADMOB_HIGH, goes to the high-priority loader.
        assertEquals("ca-app-pub-0000000000000000/2000000001", HighPriorityAdLoader.getInstance().placement);
        assertTrue(HighPriorityAdLoader.getInstance().isLoaded());
        assertEquals("ca-app-pub-0000000000000000/3000000001", HighPriorityPlayEndAdManager.getInstance().placementId);
    }

    @Test
    public void failedRequestUsesTheCachedAnswer() throws Exception {
        // No server: the request fails.
        String cached = "{\"actionId\":\"/shuffleClient/getShuffleInfo.htm\",\"retCode\":1,"
                + "\"homeScreenSuportAdChannelsList\":[{\"name\":\"ADMOB_DEF\",\"ad_id\":\"cached-def\"},"
                + "{\"name\":\"FACEBOOK\",\"ad_id\":\"cached-fb\"}]}";
        UserPrefs.setAppAdChannel(RuntimeEnvironment.getApplication(), cached);
        MainActivity main = start(MainActivity.class, null);
        await(() -> DefaultPriorityStartAdManager.getInstance().isLoaded());

        assertEquals("cached-def", DefaultPriorityStartAdManager.getInstance().placementId);
        assertFalse(HighPriorityStartAdManager.getInstance().isLoaded());
        assertEquals(cached, UserPrefs.getAppAdChannel(main));
    }

    @Test
    public void failedLoadMovesEachQueueToItsNextSource() throws Exception {
        MobileAds.failLoads = true;
        Host.startServers(tmp.getRoot());
        MainActivity main = start(MainActivity.class, null);
        await(() -> FacebookInterstitialPreloader.getInstance().isLoaded());

        // B, C and A failed in turn; each queue went on to its Facebook source.
        assertEquals(3, events("AD_FIRST_LOAD_FAIL"));
        assertTrue(FacebookInterstitialManager.getInstance().isLoaded());
        assertEquals("000000000000000_1000000004", FacebookInterstitialManager.getInstance().placementId);
        assertTrue(FacebookNativeAdManager.getInstance().isLoaded());
        pullToRefresh(main);
        assertEquals("row row big row", rows(main));
        assertTrue(adView(main, 2).getTag() instanceof NativeAd);

        // The safe box's add button shows the first loaded start interstitial: Facebook's.
        main.tbMain.getTabAt(1).select();
        Host.idle(200);
        Videos.click(main.findViewById(R.id.ib_safe_box_add));
        assertEquals(1, events("AD_FIRST_SHOW"));
        assertFalse(FacebookInterstitialManager.getInstance().isLoaded());
    }

    @Test
    public void nativeRowGoesWhenTheFacebookAdLoadedAgainFails() throws Exception {
        // No server: the cached answer's native chain is Facebook, AdMob, Facebook again.
        UserPrefs.setAppAdChannel(RuntimeEnvironment.getApplication(), "{\"retCode\":1,\"mystudiochannellist\":["
                + "{\"name\":\"FACEBOOK\",\"ad_id\":\"fb-1\"},{\"name\":\"FACEBOOK\",\"ad_id\":\"fb-2\"},"
                + "{\"name\":\"ADMOB_DEF\",\"ad_id\":\"def\"}]}");
        MobileAds.failLoads = true;
        MainActivity main = start(MainActivity.class, null);
        await(AdSourceChain::isAnyLoaded);
        pullToRefresh(main);
        assertEquals("row row big row", rows(main));

        // A second start moves the chain on: AdMob fails, then Facebook's new load fails too.
        AdSettings.failLoads = true;
        main = start(MainActivity.class, null);
        await(() -> events("AD_STUDIO_LOAD_FAIL") == 2);
        pullToRefresh(main);
        assertEquals("row row row", rows(main));
    }

    @Test
    public void startInterstitialKeepsTheDailyCapAndShowsOncePerProcess() throws Exception {
        Host.startServers(tmp.getRoot());
        start(MainActivity.class, null);
        await(() -> HighPriorityStartAdManager.getInstance().isLoaded());
        // A second start (as when the player returns to the list) loads the queue's next source.
        MainActivity main = start(MainActivity.class, null);
        await(() -> MidPriorityStartAdManager.getInstance().isLoaded());
        assertEquals(2, adRequests().size());

        // Three shown today: none more.
        UserPrefs.setCurrentDate(main, System.currentTimeMillis());
        UserPrefs.setScreenAdsShowCount(main, 3);
        Videos.click(main.findViewById(R.id.btn_play));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, events("AD_FIRST_SHOW"));

        // Two shown: opening a folder shows the high-priority ad (first of high, mid, default, Facebook) after the loading dialog.
        UserPrefs.setScreenAdsShowCount(main, 2);
        Videos.click(row(main, 0));
        assertEquals(0, events("AD_FIRST_SHOW"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, events("AD_FIRST_SHOW"));
        assertFalse(HighPriorityStartAdManager.getInstance().isLoaded());
        assertTrue(MidPriorityStartAdManager.getInstance().isLoaded());
        assertEquals(3, UserPrefs.getScreenAdsShowCount(main));
        assertEquals("row row small row", rows(main));

        // Once per process: C stays unshown.
        UserPrefs.setScreenAdsShowCount(main, 0);
        Videos.click(main.findViewById(R.id.btn_play));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, events("AD_FIRST_SHOW"));
        assertTrue(MidPriorityStartAdManager.getInstance().isLoaded());
    }

    @Test
    public void playEndInterstitialOnEverySecondPlay() throws Exception {
        Host.startServers(tmp.getRoot());
        MainActivity main = start(MainActivity.class, null);
        await(() -> HighPriorityPlayEndAdManager.getInstance().isLoaded());
        main.getSharedPreferences("Pref", Activity.MODE_PRIVATE).edit().putInt("key_loop_item", 3).apply();
        Videos.click(main.findViewById(R.id.btn_play));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the start interstitial: one shown today
        VideoPlayerActivity player = start(VideoPlayerActivity.class, shadowOf(main).getNextStartedActivity());

        playUntil(main, 2); // two completions, play count 0 and 1: no ad
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, events("AD_PLAY_END_SHOW"));

        playUntil(main, 3); // the third at play count 2: PlayEnd B's ad, then back to the list
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, events("AD_PLAY_END_SHOW"));
        assertEquals(2, UserPrefs.getScreenAdsShowCount(main));
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        assertTrue(HighPriorityPlayEndAdManager.getInstance().isLoaded()); // reloaded after closing

        // Daily cap: at three shown, the fifth completion (play count 4) shows none.
        UserPrefs.setScreenAdsShowCount(main, 3);
        playUntil(main, 5);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, events("AD_PLAY_END_SHOW"));
    }

    @Test
    public void nativeRowAtIndexTwoGoesAwayWithVip() throws Exception {
        Host.startServers(tmp.getRoot());
        MainActivity main = start(MainActivity.class, null);
        await(AdSourceChain::isAnyLoaded);
        pullToRefresh(main);
        assertEquals("row row big row", rows(main));

        // Buying VIP through the paywall removes the row.
        shadowOf(main).clickMenuItem(R.id.action_vip);
        VipBuyActivity paywall = start(VipBuyActivity.class, shadowOf(main).getNextStartedActivity());
        BillingClient.setTestPurchase("videoplayer.month.3");
        Videos.click(paywall.findViewById(R.id.rl_vip_buy_01));
        Host.idle(200);
        assertTrue(UserPrefs.isVip(main));
        assertEquals("row row row", rows(main));

        // No start interstitial for VIP, and a new start asks for no ad configuration.
        Videos.click(main.findViewById(R.id.btn_play));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, events("AD_FIRST_SHOW"));
        assertTrue(HighPriorityStartAdManager.getInstance().isLoaded());
        start(MainActivity.class, null);
        assertEquals(1, adRequests().size());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, Host.parcel(intent));
        started.add(controller.setup());
        T activity = controller.get();
        if (activity instanceof MainActivity) await(() -> !((MainActivity) activity).isBusy());
        Host.idle(300);
        return activity;
    }

    /** The list's pull to refresh: a rescan, then the list redrawn with its ad row. */
    private static void pullToRefresh(MainActivity main) {
        ((MainVideoListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        await(() -> !main.isBusy());
        Host.idle(300);
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Host.idle(50);
        assertTrue(done.getAsBoolean());
    }

    /** Runs the player's clock until the stored play count reaches times. */
    private static void playUntil(Activity context, int times) {
        for (int i = 0; i < 200 && UserPrefs.getPlayTimes(context) < times; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(times, UserPrefs.getPlayTimes(context));
    }

    private static List<ConfigServer.LoggedRequest> adRequests() {
        List<ConfigServer.LoggedRequest> ads = new ArrayList<>();
        for (ConfigServer.LoggedRequest r : Host.config.getRequests()) if ("ads".equals(r.client)) ads.add(r);
        return ads;
    }

    private int events(String name) {
        List<String> names = FirebaseAnalytics.getInstance(null).getLoggedEventNames();
        return Collections.frequency(names.subList(eventMark, names.size()), name);
    }

    private static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.videoListRCV);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row's native ad container: rl_folder_ad in the folder list, rl_ad in a video list. */
    private static ViewGroup adContainer(View row) {
        ViewGroup big = row.findViewById(R.id.rl_folder_ad);
        return big != null ? big : row.findViewById(R.id.rl_ad);
    }

    private static View adView(MainActivity main, int position) {
        return adContainer(row(main, position)).getChildAt(0);
    }

    /** The list as shown: "row" for a video or folder, "big"/"small" for a drawn native ad row. */
    private static String rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.videoListRCV);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(main, i);
            ViewGroup ad = adContainer(row);
            boolean shown = ad.getVisibility() == View.VISIBLE && ad.getChildCount() == 1;
            rows.append(i > 0 ? " " : "").append(!shown ? "row" : ad.getId() == R.id.rl_ad ? "small" : "big");
        }
        return rows.toString();
    }
}
