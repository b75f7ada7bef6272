/*
 * Opens Settings the way the main screen does, through the main menu's More popup and its about
 * row. It then drives each settings row: the share chooser, the rate dialog, the privacy web page,
 * and About with its version line, tap counter and links. The last test holds the toolbar's hidden
 * button for a set time. setUp builds both activities, and clickRow returns what a row started.
 * Logger.enabled is a static flag that the About test turns on, so it is reset both before and
 * after each test.
 */
package com.ixrebex.xvideoplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrebex.xvideoplayer.browser.WebActivity;
import com.ixrebex.xvideoplayer.settings.AboutUsFragment;
import com.ixrebex.xvideoplayer.settings.SettingActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import logging.android.util.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings as the main screen opens it, About, the privacy page, the rate and hidden
 * dialogs. The settings package is instrumented so that its System.currentTimeMillis() follows
 * Robolectric's clock, which the looper advances.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixrebex.xvideoplayer.settings")
public class SettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application context is used to read the strings, arrays and package info that the
     * screens should show.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private SettingActivity settings;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        // Starts with logging off, so the eighth-tap test can see it switch on.
        Logger.enabled = false;
        File videos = tmp.newFolder("videos");
        Videos.mp4(videos, "a.mp4", 5000);
        Host.setUp(videos);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the main screen finish its start-up work before its menu is used.
        Host.idle(100);
        // The main menu's "more" popup, then its about row.
        shadowOf(main.get()).clickMenuItem(R.id.action_more);
        // The popup is found through the application shadow as the latest popup window shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Videos.click(popup.getContentView().findViewById(R.id.ll_about));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Settings is built from the intent the about row started, after Host.parcel passes it on.
        settings = Robolectric.buildActivity(SettingActivity.class, Host.parcel(intent)).setup().get();
        rows = settings.findViewById(R.id.settingListView);
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        // Turns logging off again, so the About test's switch does not carry into other tests.
        Logger.enabled = false;
    }

    private Intent clickRow(int position) {
        // The row view comes from the adapter, not the ListView's children, which need not be laid
        // out yet. The position is also passed as the id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        // Lets the click's work reach the looper before the started intent is read.
        ShadowLooper.idleMainLooper();
        // Null when the row started nothing, for example when it only opened a dialog.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void shareAndPrivacyRowsSendTheirIntents() {
        String[] titles = app.getResources().getStringArray(R.array.settingArray);
        // Four rows, whose titles follow the settingArray resource in order.
        assertEquals(4, rows.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.itemTv)).getText().toString());
        }

        Intent chooser = clickRow(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's title is the share row's own title.
        assertEquals(titles[0], chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the store link prefix followed by the app's package name.
        assertEquals(app.getString(R.string.app_share_link) + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        Intent privacy = clickRow(2);
        // The web page is built from the intent row 2 started.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, Host.parcel(privacy)).setup().get();
        assertEquals(app.getString(R.string.privacy_policy), web.getTitle().toString());
        assertEquals(app.getString(R.string.privacy_policy_url),
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // Up on the web page finishes it.
        shadowOf(web).clickMenuItem(android.R.id.home);
        assertTrue(web.isFinishing());
    }

    @Test
    public void rateDialogLaterDoesNothingAndRateNowOpensTheStorePage() {
        // The rate row starts nothing at once and only shows a dialog.
        assertNull(clickRow(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Videos.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        // Choosing "later" closes the dialog and starts no activity.
        assertNull(shadowOf(settings).getNextStartedActivity());

        clickRow(1);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Videos.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rating now opens the link in the Google Play Store app package.
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        // The data is the same link as the share text.
        assertEquals(app.getString(R.string.app_share_link) + app.getPackageName(), store.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndItsEighthTapTurnsLoggingOn() throws Exception {
        // About is a fragment placed in the container, not a new activity.
        clickRow(3);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutUsFragment);
        assertEquals(app.getString(R.string.about_us), settings.getTitle().toString());
        // The expected version comes from the package manager, the same source the screen shows it
        // from.
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(app.getString(R.string.version) + " " + versionName,
                ((TextView) settings.findViewById(R.id.versionTv)).getText().toString());

        View icon = settings.findViewById(R.id.iconIv);
        // Seven taps leave logging off; the eighth turns it on and shows the "debug" toast.
        for (int i = 0; i < 7; i++) Videos.click(icon);
        assertFalse(Logger.enabled);
        Videos.click(icon);
        assertTrue(Logger.enabled);
        assertEquals("debug", ShadowToast.getTextOfLatestToast());

        Videos.click(settings.findViewById(R.id.subtitleProviderUrl));
        // The subtitle provider link opens that page.
        assertEquals("http://www.opensubtitles.org", shadowOf(settings).getNextStartedActivity().getDataString());

        // Up leaves About first (the title back to Settings), then closes Settings.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        // Lets the fragment pop run before the container is checked.
        ShadowLooper.idleMainLooper();
        assertNull(settings.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(app.getString(R.string.settings), settings.getTitle().toString());
        // The first Up only closes About; Settings stays open.
        assertFalse(settings.isFinishing());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void hiddenDialogOnlyAfterA15SecondHold() {
        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        Button hidden = null;
        // The last Button among the toolbar's children is taken as the hidden one. If there is
        // none, hidden stays null and hold fails.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Button) hidden = (Button) toolbar.getChildAt(i);
        }
        // The latest dialog before the holds, so the test can tell whether a new one appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        hold(hidden, 14_000);
        // A 14 s hold is one second short, and no dialog appears.
        assertEquals(before, ShadowDialog.getLatestDialog());

        // Held for 15 s, the button opens the hidden dialog.
        hold(hidden, 15_000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotEquals(before, dialog);
        assertTrue(dialog.isShowing());
        // Its switches: the live ad configuration host (on by default) and ad network names.
        Videos.click(dialog.findViewById(R.id.cb_ad_url));
        Videos.click(dialog.findViewById(R.id.cb_ad_show_name));
        // The ad URL switch was on, so one click turns it off, while the show-name switch turns
        // on.
        assertFalse(UserPrefs.isAdUrl(app));
        assertTrue(UserPrefs.isAdShowName(app));
    }

    /** Presses the view, lets the clock run for ms, and lifts the finger. */
    private static void hold(View view, long ms) {
        // Both events share this down time. The up's event time is read after idling, so it falls
        // ms later.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The looper's clock advances by ms, and the settings code's timer reads that clock.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs whatever the finger lift posted, such as showing the dialog.
        ShadowLooper.idleMainLooper();
    }
}
