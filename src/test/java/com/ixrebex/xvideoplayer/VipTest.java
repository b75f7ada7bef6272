package com.ixrebex.xvideoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrebex.stub.config.ConfigServer;
import com.ixrebex.xvideoplayer.browser.WebActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paywall as the program starts it, with the stand-in server and billing. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        BillingClient.clearTestPurchases();
        File videos = tmp.newFolder("videos");
        for (String folder : new String[]{"a", "b", "c"}) {
            Videos.mp4(new File(videos, folder), folder + ".mp4", 5000);
        }
        Host.setUp(videos);
        Host.startServers(tmp.newFolder("subtitles"));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The start duties' configuration requests answer on OkHttp's threads.
        for (int i = 0; i < 100 && (UserPrefs.getSubConfig(app).isEmpty() || UserPrefs.getSubServerConfig(app).isEmpty()); i++) {
            Host.idle(50);
        }
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        Host.stopServers();
        BillingClient.clearTestPurchases();
    }

    /** The main menu's VIP item, and the paywall built from the intent it sent. */
    private VipBuyActivity openPaywall() {
        shadowOf(main.get()).clickMenuItem(R.id.action_vip);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("main_pager_click_vip", intent.getStringExtra("type_from"));
        VipBuyActivity vip = Robolectric.buildActivity(VipBuyActivity.class, Host.parcel(intent)).setup().get();
        Host.idle(100);
        return vip;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the main screen's folder list holds an ad row. */
    private boolean listHasAdRow() {
        MainVideoListFragment list = (MainVideoListFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        return ((VideoListAdapter) list.mVideoListRCV.getAdapter()).hasAlbumAd();
    }

    /** A value of the stand-in server's configuration file. */
    private static String served(String section, String key) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/com/ixrebex/stub/config/config.json")), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject(section).get(key).getAsString();
    }

    @Test
    public void startFetchesConfigurationAndPaywallShowsItsPrices() {
        List<String> paths = new ArrayList<>();
        for (ConfigServer.LoggedRequest request : Host.config.getRequests()) {
            if (!"subscription".equals(request.client)) continue;
            paths.add(request.path);
            JsonObject json = JsonParser.parseString(request.json).getAsJsonObject();
            assertEquals("com.example.player", json.get("pkgName").getAsString());
            assertEquals("1.5.5", json.get("versionName").getAsString());
            assertEquals("22", json.get("versionCode").getAsString());
            assertEquals(36, json.get("uuId").getAsString().length());
            assertTrue(json.get("requestId").getAsString().matches("\\d+"));
            assertEquals(200, request.status);
        }
        assertTrue(paths.contains(ConfigServer.SHUFFLE_INFO_PATH));
        assertTrue(paths.contains(ConfigServer.COUNTRY_CONFIG_PATH));

        // The stand-in's configuration: trial shown, guide type 0 (the year option is the trial).
        VipBuyActivity vip = openPaywall();
        assertEquals(app.getString(R.string.vip_one_month, "$4.99"), text(vip, R.id.tv_vip_buy_price_01));
        assertEquals(app.getString(R.string.string_vip_buy_year_des, "$29.99"), text(vip, R.id.tv_vip_buy_price_02));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.ll_vip_buy_price_free_02).getVisibility());
        assertEquals(app.getString(R.string.str_vip_buy_title), text(vip, R.id.tv_vip_state));
    }

    @Test
    public void buyUnpaidStaysNonVipAndATestPurchaseMakesVipAndDropsAdRows() {
        assertTrue(listHasAdRow());
        VipBuyActivity vip = openPaywall();
        Videos.click(vip.findViewById(R.id.rl_vip_buy_02));
        Host.idle(100);
        assertFalse(UserPrefs.isVip(app));
        assertEquals(app.getString(R.string.str_vip_buy_title), text(vip, R.id.tv_vip_state));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.groupView).getVisibility());
        assertTrue(listHasAdRow());

        BillingClient.setTestPurchase("videoplayer.year.3");
        Videos.click(vip.findViewById(R.id.rl_vip_buy_02));
        Host.idle(100);
        assertTrue(UserPrefs.isVip(app));
        assertEquals(app.getString(R.string.remove_ads_purchased), text(vip, R.id.tv_vip_state));
        assertFalse(listHasAdRow());

        VipBuyActivity again = openPaywall();
        assertEquals(app.getString(R.string.remove_ads_purchased), text(again, R.id.tv_vip_state));
        assertEquals(View.GONE, again.findViewById(R.id.groupView).getVisibility());
    }

    @Test
    public void restoreFailsWithoutAPurchaseAndMakesVipWithOne() {
        VipBuyActivity vip = openPaywall();
        Videos.click(vip.findViewById(R.id.tv_vip_buy_restore));
        Host.idle(100);
        assertEquals(app.getString(R.string.str_restore_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(UserPrefs.isVip(app));

        BillingClient.setTestOwnedPurchase("videoplayer.month.3");
        Videos.click(vip.findViewById(R.id.tv_vip_buy_restore));
        Host.idle(100);
        assertEquals(app.getString(R.string.str_restore_success), ShadowToast.getTextOfLatestToast());
        assertTrue(UserPrefs.isVip(app));
        assertEquals(app.getString(R.string.remove_ads_purchased), text(vip, R.id.tv_vip_state));
        assertFalse(listHasAdRow());
    }

    @Test
    public void retentionDialogOnlyForANonVipUserWithTheFlag() {
        // A configuration without the flag: Back just closes.
        String served = UserPrefs.getSubServerConfig(app);
        UserPrefs.saveShuffleInfo(app, "{}");
        VipBuyActivity vip = openPaywall();
        vip.onBackPressed();
        assertTrue(vip.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        UserPrefs.saveShuffleInfo(app, served);

        // With the served flag: the offer of the trial option; cancel closes.
        vip = openPaywall();
        vip.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.string_vip_buy_year_des, "$29.99"),
                ((TextView) dialog.findViewById(R.id.tv_retain_cost)).getText().toString());
        assertFalse(vip.isFinishing());
        Videos.click(dialog.findViewById(R.id.btn_cancel));
        assertTrue(vip.isFinishing());

        // OK buys the trial option; a VIP user's Back just closes.
        vip = openPaywall();
        vip.onBackPressed();
        BillingClient.setTestPurchase("videoplayer.year.3");
        Videos.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        Host.idle(100);
        assertTrue(UserPrefs.isVip(app));
        assertFalse(vip.isFinishing());
        vip.onBackPressed();
        assertTrue(vip.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void hintScreenShowsTheConfiguredTextAndPrivacyOpensTheWebPage() throws Exception {
        VipBuyActivity vip = openPaywall();
        assertEquals(app.getString(R.string.string_vip_cancel_anytime_hint), text(vip, R.id.tv_vip_purchase_hint));
        Videos.click(vip.findViewById(R.id.tv_vip_purchase_hint));
        Intent intent = shadowOf(vip).getNextStartedActivity();
        CancelSubAnytimeHintActivity hint = Robolectric.buildActivity(CancelSubAnytimeHintActivity.class, Host.parcel(intent)).setup().get();
        assertEquals(served("shuffleInfo", "cancelSubAnyTimeHint"), text(hint, R.id.tv_cancel_hint));
        shadowOf(hint).clickMenuItem(android.R.id.home);
        assertTrue(hint.isFinishing());

        Videos.click(vip.findViewById(R.id.ll_vip_term_privacy));
        assertEquals(WebActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyingWithoutANetworkShowsTheNoNetworkDialog() {
        VipBuyActivity vip = openPaywall();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BillingClient.setTestPurchase("videoplayer.month.3");
        Videos.click(vip.findViewById(R.id.rl_vip_buy_01));
        Host.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_network_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(UserPrefs.isVip(app));
    }
}
