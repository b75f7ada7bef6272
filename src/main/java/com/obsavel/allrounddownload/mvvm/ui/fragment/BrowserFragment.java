/*
 * Hosts an in-app browser whose home page is a grid of popular sites and whose web page reports
 * the video links it finds. Video links arrive two ways: page script calls parseFb on the
 * ParseUrlBridge, and detectVideoUrl checks request URLs by file extension. Found videos are
 * collected in videoList, deduplicated through parsedUrls, and signalled by showDownloadReady,
 * which lights the download button and refreshes an open list dialog; clearVideoList resets both
 * before a reload. setBrowsing switches between the home grid and the WebView, and openUrl is the
 * shared entry for typed addresses, home-grid picks and EventBus events. Views are looked up
 * through findCachedView, whose cache is dropped in onDestroyView.
 */
package com.obsavel.allrounddownload.mvvm.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.core.IdRes;
import app.download.core.ads.AdmobRewardInterstitialAdForDownload;
import app.download.core.ads.banner.AdManager;
import app.download.core.ads.event.ActionEvent;
import app.download.core.analytics.Analytics;
import app.download.core.event.MessageEvent;
import app.download.core.model.PopularSite;
import app.download.core.model.VideoInfo;
import app.download.core.net.VideoResponseCallback;
import app.download.core.ui.page.browser.BrowserChromeClient;
import app.download.core.ui.page.browser.BrowserMenuListener;
import app.download.core.ui.page.browser.BrowserWebViewClient;
import app.download.core.ui.page.browser.HomeItemClickListener;
import app.download.core.ui.page.browser.M3u8Callback;
import app.download.core.ui.page.browser.ParseResultSubscriber;
import app.download.core.ui.page.browser.TiktokLoadRunnable;
import app.download.core.ui.page.browser.UrlEditorActionListener;
import app.download.core.ui.page.browser.VideoInfoFetchTask;
import app.download.core.ui.page.browser.VideoParseCallback;
import app.download.core.ui.page.dialog.DialogDismissListener;
import app.download.core.ui.page.dialog.LayoutDialog;
import app.download.core.ui.page.dialog.RewardCountdownTimer;
import app.download.core.ui.page.dialog.UrlVideoSelectListener;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;
import com.obsavel.allrounddownload.mvvm.ui.activity.DownloadInfoActivity;
import com.obsavel.allrounddownload.mvvm.ui.activity.HistoryBookmarkActivity;
import com.obsavel.allrounddownload.mvvm.ui.adapter.BaseAdapter;
import com.obsavel.allrounddownload.mvvm.ui.adapter.BrowserHomeAdapter;
import com.obsavel.allrounddownload.mvvm.ui.adapter.UrlVideoListAdapter;
import com.obsavel.allrounddownload.mvvm.ui.dialog.DialogManage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.RewardDialogClickListener;

/**
 * @desc [浏览器]
 */
public final class BrowserFragment extends Fragment implements View.OnClickListener {

    /**
     * 供网页js回调，接收解析到的视频地址
     */
    public final class ParseUrlBridge {
        /**
         * Called by page script as ParseUrl.parseFb(url), on a WebView background thread rather
         * than the UI thread. It accepts only URLs containing ".mp4" that are not already in
         * parsedUrls, then moves to the UI thread to build the VideoInfo and update views.
         */
        @JavascriptInterface
        public final void parseFb(final String videoUrl) {
            // parsedUrls is the dedup record, so reporting the same link twice adds it to
            // videoList only once, until clearVideoList empties both lists.
            if (!parsedUrls.contains(videoUrl) && videoUrl.contains(".mp4")) {
                parsedUrls.add(videoUrl);
                // The fragment may already be detached when the script calls back; in that case
                // the URL is still recorded in parsedUrls but no VideoInfo is created.
                Activity activity = BrowserFragment.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // Each entry is typed "mp4" and takes the current page title when the
                            // WebView has one, otherwise it keeps no title.
                            VideoInfo videoInfo = new VideoInfo();
                            videoInfo.setUrl(videoUrl);
                            videoInfo.setType("mp4");
                            WebView webview = (WebView) BrowserFragment.this.findCachedView(IdRes.wvBrowser);
                            String title = webview.getTitle();
                            if (title != null) {
                                videoInfo.setTitle(title);
                            }

                            // The append runs on the UI thread, so the list dialog's adapter,
                            // which wraps this same list, sees a consistent list when
                            // showDownloadReady notifies it.
                            videoList.add(videoInfo);
                            BrowserFragment.showDownloadReady(BrowserFragment.this);
                        }
                    });
                }
            }
        }
    }

    /**
     * Videos found on the current page. The list dialog's UrlVideoListAdapter is built over this
     * same instance, so entries added later appear after notifyDataSetChanged without a new
     * adapter.
     */
    public final ArrayList<VideoInfo> videoList = new ArrayList<>();
    // Written by the page script's bridge thread and cleared on refresh, so access is synchronized.
    public final List<String> parsedUrls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Page being browsed; empty on the home page. Refresh reloads it, and detectVideoUrl checks
     * its host to apply the m3u8-only rule.
     */
    public String currentUrl = "";
    /**
     * Last video list dialog shown, kept so showDownloadReady can refresh its list while it is
     * open.
     */
    public Dialog videoDialog;
    public BrowserHomeAdapter homeAdapter;
    /**
     * Raw map from view id to View, filled lazily by findCachedView and cleared in onDestroyView
     * so no view from a destroyed layout is returned.
     */
    public HashMap viewCache;
    /**
     * True while a page is shown instead of the home grid; the More menu adds its add-bookmark and
     * copy-link items only when set.
     */
    public boolean isBrowsing;
    /**
     * Reset to empty together with currentUrl when returning to the home page.
     */
    public String lastUrl = "";
    /**
     * Sites shown on the home grid, filled in onViewCreated and handed to BrowserHomeAdapter.
     */
    public ArrayList<PopularSite> popularSites = new ArrayList<>();

    /**
     * The layout is inflated without attaching; all later view access goes through findCachedView,
     * which needs this root from getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    /**
     * Sets up the WebView, buttons, home grid and banner ad once the view exists. The EventBus
     * registration here is paired with the unregister in onDestroyView, so events only arrive
     * while the view is alive.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        WebView webview = (WebView) this.findCachedView(IdRes.wvBrowser);
        WebSettings settings = webview.getSettings();
        // JavaScript must be on for page scripts to reach the ParseUrl bridge added below.
        settings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even if it is stale, and goes to the
        // network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        ((WebView) this.findCachedView(IdRes.wvBrowser)).addJavascriptInterface(new BrowserFragment.ParseUrlBridge(), "ParseUrl");
        // Page loads go to BrowserWebViewClient and page UI events to BrowserChromeClient, each
        // given this fragment so they can call back into it.
        webview = (WebView) this.findCachedView(IdRes.wvBrowser);
        webview.setWebViewClient(new BrowserWebViewClient(this));
        webview = (WebView) this.findCachedView(IdRes.wvBrowser);
        webview.setWebChromeClient(new BrowserChromeClient(this));
        ((EditText) this.findCachedView(IdRes.etBrowserUrl)).setOnEditorActionListener(new UrlEditorActionListener(this));
        ((TextView) this.findCachedView(IdRes.tvBrowserBookmark)).setOnClickListener(this);
        ((TextView) this.findCachedView(IdRes.tvBrowserDownload)).setOnClickListener(this);
        ((TextView) this.findCachedView(IdRes.tvBrowserMore)).setOnClickListener(this);
        ((ImageButton) this.findCachedView(IdRes.ibBrowserDownload)).setOnClickListener(this);
        ((RelativeLayout) this.findCachedView(IdRes.btnBrowserHomeHelp)).setOnClickListener(this);
        ((Button) this.findCachedView(IdRes.btnBrowserBack)).setOnClickListener(this);
        ((Button) this.findCachedView(IdRes.btnBrowserForward)).setOnClickListener(this);
        ((Button) this.findCachedView(IdRes.btnBrowserHome)).setOnClickListener(this);
        ((Button) this.findCachedView(IdRes.btnBrowserRefresh)).setOnClickListener(this);
        // Back and forward start with a false tag, the same state setBrowsing(false) restores when
        // returning home.
        Button navButton = (Button) this.findCachedView(IdRes.btnBrowserBack);
        navButton.setTag(false);
        navButton = (Button) this.findCachedView(IdRes.btnBrowserForward);
        navButton.setTag(false);
        // Nine fixed sites; in the 5-column grid set below they fill one full row and four cells
        // of a second.
        this.popularSites.add(new PopularSite(R.drawable.ic_popilar_facebook, "Facebook", "https://m.facebook.com/"));
        this.popularSites.add(new PopularSite(R.drawable.ic_popilar_instragam, "Instagram", "https://www.instagram.com/"));
        this.popularSites.add(new PopularSite(R.drawable.ic_popilar_buzzvideo, "Buzzvideo", "https://www.buzzvideos.com/"));
        this.popularSites.add(new PopularSite(R.drawable.ic_popilar_twitter, "Twitter", "https://mobile.twitter.com"));
        this.popularSites.add(new PopularSite(R.drawable.ic_popilar_yahoo, "Yahoo", "https://news.yahoo.com/"));
        this.popularSites.add(new PopularSite(R.drawable.ic_popilar_imdb, "IMDB", "https://m.imdb.com/"));
        this.popularSites.add(new PopularSite(R.drawable.ic_popilar_pexels, "Pexels", "https://www.pexels.com/videos/ "));
        this.popularSites.add(new PopularSite(R.drawable.ic_popilar_dailymotion, "Dailymotion", "https://www.dailymotion.com/"));
        this.popularSites.add(new PopularSite(R.drawable.ic_popilar_tictok, "Tiktok", "https://www.tiktok.com/foryou/"));
        // The click listener is attached after the adapter is created, and HomeItemClickListener
        // gets this fragment so a picked site can be opened here.
        this.homeAdapter = new BrowserHomeAdapter(this.popularSites);
        RecyclerView homeRecycler = (RecyclerView) this.findCachedView(IdRes.rvBrowserHome);
        homeRecycler.setLayoutManager(new GridLayoutManager(this.getActivity(), 5));
        homeRecycler = (RecyclerView) this.findCachedView(IdRes.rvBrowserHome);
        homeRecycler.setAdapter(this.homeAdapter);
        BaseAdapter adapter = this.homeAdapter;
        if (adapter != null) {
            adapter.itemClickListener = new HomeItemClickListener(this);
        }

        // The how-to-use button stays visible until its click sets is_home_click_how in
        // all_download_info; without an activity the flag reads as false and the button stays.
        Context context = this.getActivity();
        boolean isHomeHow = false;
        if (context != null) {
            SharedPreferences downloadSp = context.getSharedPreferences("all_download_info", Context.MODE_PRIVATE);
            isHomeHow = downloadSp.getBoolean("is_home_click_how", false);
        }

        if (isHomeHow) {
            RelativeLayout helpLayout = (RelativeLayout) this.findCachedView(IdRes.btnBrowserHomeHelp);
            helpLayout.setVisibility(View.GONE);
        }

        // The reward button shares this fragment's onClick with the other toolbar buttons.
        Button homeBtnReward = (Button) this.findCachedView(IdRes.btnBrowserHomeReward);
        homeBtnReward.setOnClickListener(this);
        // 广告没展示出来时，8秒后再试一次
        if (!AdManager.getInstance().showBanner(this.getContext(), (RelativeLayout) this.findCachedView(IdRes.rlItemBrowserHomeAds))) {
            (new Handler()).postDelayed(new Runnable() {
                // Single retry: if this second showBanner call also fails, no further attempt is
                // scheduled here.
                @Override
                public final void run() {
                    AdManager.getInstance().showBanner(BrowserFragment.this.getContext(), (RelativeLayout) BrowserFragment.this.findCachedView(IdRes.rlItemBrowserHomeAds));
                }
            }, 8000L);
        }

    }

    /**
     * The WebView is resumed before super.onResume, mirroring onPause, and the banner is shown
     * again on each resume.
     */
    @Override
    public void onResume() {
        ((WebView) this.findCachedView(IdRes.wvBrowser)).onResume();
        if (this.isResumed()) {
            AdManager.getInstance().showBanner(this.getContext(), (RelativeLayout) this.findCachedView(IdRes.rlItemBrowserHomeAds));
        }

        super.onResume();
    }

    /**
     * Pausing the WebView stops its page work while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        ((WebView) this.findCachedView(IdRes.wvBrowser)).onPause();
        super.onPause();
    }

    /**
     * The view cache is cleared after the view is destroyed, so a rebuilt view is looked up anew
     * instead of reusing views from the old layout.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Delivered on the main thread. Only code 10004 is handled, and it must carry a bundle with a
     * "url" string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(MessageEvent event) {
        if (event.code == 10004) {
            Bundle bundle = event.bundle;
            String url;
            if (bundle != null) {
                url = bundle.getString("url");
            } else {
                url = null;
            }

            // A missing bundle or missing url is not skipped: it throws NullPointerException on
            // the main thread.
            if (url == null) {
                throw new NullPointerException();
            }

            this.openUrl(url);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(ActionEvent event) {
        if (event.action == 1004) {
            this.getActivity();
        }

    }

    /**
     * Dispatches every button registered in onViewCreated by view id. Clicks on other ids fall to
     * the empty default.
     */
    @Override
    public void onClick(View v) {
        FragmentActivity activity;
        switch (v.getId()) {
            case R.id.btnBrowserBack:
                // Back and forward only log and navigate when the WebView has history in that
                // direction; otherwise the click does nothing.
                if (((WebView) this.findCachedView(IdRes.wvBrowser)).canGoBack()) {
                    Analytics.getInstance(getActivity()).logEvent("HOME_CLICK_BACK", "浏览器点击上一步");
                    ((WebView) this.findCachedView(IdRes.wvBrowser)).goBack();
                }
                break;
            case R.id.btnBrowserForward:
                if (((WebView) this.findCachedView(IdRes.wvBrowser)).canGoForward()) {
                    Analytics.getInstance(getActivity()).logEvent("HOME_CLICK_NEXT", "浏览器点击下一步");
                    ((WebView) this.findCachedView(IdRes.wvBrowser)).goForward();
                }
                break;
            case R.id.btnBrowserHome:
                Analytics.getInstance(getActivity()).logEvent("HOME_CLICK_HOMEPAGE", "浏览器点击主页");
                // Home does not load a page; setBrowsing(false) blanks and hides the WebView and
                // shows the grid.
                this.setBrowsing(false);
                break;
            case R.id.btnBrowserHomeHelp:
                activity = this.getActivity();
                if (activity != null) {
                    Analytics.getInstance(activity).logEvent("HOME_CLICK_HOW_TO_USE", "点击使用说明");
                    DialogManage.showBrowserHowDialog(activity);
                    // Storing the flag keeps the help button hidden on later launches, because
                    // onViewCreated reads the same key.
                    activity.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).edit()
                            .putBoolean("is_home_click_how", true).apply();
                    RelativeLayout helpLayout = (RelativeLayout) this.findCachedView(IdRes.btnBrowserHomeHelp);
                    helpLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.btnBrowserHomeReward:
                activity = this.getActivity();
                if (activity != null) {
                    Analytics.getInstance(activity).logEvent("首页点击插页式广告图标", "首页点击插页式广告图标");
                    AdmobRewardInterstitialAdForDownload rewardAd = AdmobRewardInterstitialAdForDownload.getInstance();
                    // The dialog is offered only when the reward ad reports isLoaded; otherwise a
                    // long toast tells the user loading failed.
                    if (rewardAd.isLoaded) {
                        final LayoutDialog rewardDialog = new LayoutDialog(activity, R.layout.dialog_guide_rewarded_inter_ad);
                        // Outside touches cannot close the dialog, so it ends only through its OK
                        // row or No button.
                        rewardDialog.setCanceledOnTouchOutside(false);
                        RobotoRegularTextView okText = (RobotoRegularTextView) rewardDialog.findViewById(IdRes.tvGuideRewardInterOk);
                        okText.setText(TextUtils.concat(activity.getResources().getString(R.string.str_ok), " (3s)"));
                        // The 4000 ms timer ticks every 1000 ms, while the OK text starts at
                        // "(3s)". Both click listeners receive the same timer and dialog, told
                        // apart by 0 for the OK row and 1 for the No button.
                        final CountDownTimer timer = new RewardCountdownTimer(activity, rewardDialog, 4000L, 1000L);
                        timer.start();
                        ((RelativeLayout) rewardDialog.findViewById(IdRes.llGuideRewardInterOk)).setOnClickListener(new RewardDialogClickListener(0, activity, rewardDialog, timer));
                        ((Button) rewardDialog.findViewById(IdRes.btnGuideRewardInterNo)).setOnClickListener(new RewardDialogClickListener(1, activity, rewardDialog, timer));
                        Analytics.getInstance(activity).logEvent("插页式激励广告弹窗出现", "插页式激励广告弹窗出现");
                        rewardDialog.show();
                    } else {
                        Toast.makeText(this.getActivity(), R.string.string_ad_load_fail_toast, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Refresh does nothing on the home page, because currentUrl is empty there.
            case R.id.btnBrowserRefresh:
                Analytics.getInstance(getActivity()).logEvent("HOME_CLICK_REFRESH", "浏览器点击刷新");
                if (!TextUtils.isEmpty(this.currentUrl)) {
                    // The URL is copied before currentUrl is blanked, so the reload still has its
                    // target.
                    final String lastUrl = this.currentUrl;
                    // Found videos are dropped before reloading, so a refreshed page can report
                    // the same links again as new.
                    this.clearVideoList();
                    this.currentUrl = "";
                    ((WebView) this.findCachedView(IdRes.wvBrowser)).loadUrl(lastUrl);
                }
                break;
            // The download button's Boolean tag tells its two states apart: true means videos were
            // found, false means none were. A tag that is not a Boolean, such as before any
            // clearVideoList or showDownloadReady call, makes the click do nothing.
            case R.id.ibBrowserDownload:
                activity = this.getActivity();
                if (activity != null) {
                    WebView webview = (WebView) this.findCachedView(IdRes.wvBrowser);
                    String pageUrl = webview.getUrl();
                    Object tag = v.getTag();
                    if (tag instanceof Boolean) {
                        if ((Boolean) tag) {
                            // The dialog shows videoList itself, not a copy, so later finds appear
                            // in it while it is open.
                            ArrayList<VideoInfo> dataList = this.videoList;
                            LayoutDialog videoDialog = new LayoutDialog(activity, R.layout.dialog_brower_video);
                            // The dialog is pinned to the bottom of the screen when it has a
                            // window.
                            Window window = videoDialog.getWindow();
                            if (window != null) {
                                window.setGravity(Gravity.BOTTOM);
                            }
                            RelativeLayout parent = (RelativeLayout) videoDialog.findViewById(IdRes.rlParentBrowser);
                            // Tapping the dialog's root layout dismisses it.
                            parent.setOnClickListener(new DialogDismissListener(videoDialog));
                            BaseAdapter adapter = new UrlVideoListAdapter(dataList);
                            RecyclerView videoRecycler = (RecyclerView) videoDialog.findViewById(IdRes.rvBrowserVideo);
                            videoRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                            RecyclerView videoRecyclerView = (RecyclerView) videoDialog.findViewById(IdRes.rvBrowserVideo);
                            videoRecyclerView.setAdapter(adapter);
                            // The listener is set after setAdapter but works because the adapter
                            // reads itemClickListener at click time, and UrlVideoSelectListener
                            // gets the dialog so a pick can act on it.
                            adapter.itemClickListener = new UrlVideoSelectListener(videoDialog);
                            videoDialog.show();
                            // Stored so showDownloadReady can refresh this dialog's list while it
                            // is showing.
                            this.videoDialog = videoDialog;
                        } else if (pageUrl != null && pageUrl.length() != 0 && pageUrl.contains("youtube.com")) {
                            Dialog warningDialog = new LayoutDialog(activity, R.layout.dialog_warning);
                            RobotoRegularTextView warningText = (RobotoRegularTextView) warningDialog.findViewById(IdRes.tvWarning);
                            warningText.setText(R.string.str_how_to_04);
                            warningDialog.show();
                        }
                    }
                }
                break;
            case R.id.tvBrowserBookmark:
                activity = this.getActivity();
                if (activity != null) {
                    // The bookmarks-and-history screen opens on tab 0.
                    Analytics.getInstance(this.getActivity()).logEvent("HOME_CLICK_B&H", "首页点击书签和历史记录");
                    HistoryBookmarkActivity.start(activity, 0);
                }
                break;
            case R.id.tvBrowserDownload:
                activity = this.getActivity();
                if (activity != null) {
                    // Opens the downloads screen, passing tabPos 1 so it starts on that tab.
                    Intent intent = new Intent(activity, DownloadInfoActivity.class);
                    intent.putExtra("tabPos", 1);
                    activity.startActivity(intent);
                }
                break;
            case R.id.tvBrowserMore:
                Analytics.getInstance(this.getActivity()).logEvent("HOME_CLICK_MORE", "浏览器点击更多");
                // The menu is rebuilt on each click, so it always matches the current isBrowsing
                // state.
                PopupMenu popupMenu = new PopupMenu(this.getActivity(), v, Gravity.BOTTOM | Gravity.END);
                Menu menu = popupMenu.getMenu();
                // While browsing the menu has six items; on the home page it has four, without
                // add-bookmark and copy-link.
                if (this.isBrowsing) {
                    menu.add(R.string.str_add_bookmark);
                }

                menu.add(R.string.str_bookmark);
                menu.add(R.string.str_history);
                if (this.isBrowsing) {
                    menu.add(R.string.str_copy_link);
                }

                menu.add(R.string.string_download_way);
                menu.add(R.string.str_setting);
                // BrowserMenuListener receives this fragment to act on the chosen item.
                popupMenu.setOnMenuItemClickListener(new BrowserMenuListener(this));
                popupMenu.show();
                break;
            default:
                break;
        }

    }

    public final void openUrl(String url) {
        Analytics.getInstance(this.getActivity()).logEvent("RECORD_URL", url);
        String URL_HTTP = "http://";
        String URL_HTTPS = "https://";
        if (!url.startsWith(URL_HTTP) && !url.startsWith(URL_HTTPS)) {
            if (url.contains(".")) {
                url = TextUtils.concat(URL_HTTP, url).toString();
            } else {
                // 不像网址时按关键词搜索
                url = "https://bing.com/search?q=" + Uri.encode(url);
            }
        }

        ((WebView) this.findCachedView(IdRes.wvBrowser)).loadUrl(url);
        // Browsing mode is set after loadUrl starts, which reveals the WebView and download button
        // and hides the home grid.
        this.setBrowsing(true);
    }

    /**
     * Switches between page view and home grid. Entering page view only changes visibility;
     * leaving it also resets all page state.
     */
    public final void setBrowsing(boolean isBrowsing) {
        this.isBrowsing = isBrowsing;
        if (isBrowsing) {
            ImageButton ibBrowserDownload = (ImageButton) this.findCachedView(IdRes.ibBrowserDownload);
            ibBrowserDownload.setVisibility(View.VISIBLE);
            WebView wvBrowser = (WebView) this.findCachedView(IdRes.wvBrowser);
            wvBrowser.setVisibility(View.VISIBLE);
            RelativeLayout rLBrowserHome = (RelativeLayout) this.findCachedView(IdRes.rLBrowserHome);
            rLBrowserHome.setVisibility(View.GONE);
        } else {
            // Leaving page view hides the download button, loads an empty URL and clears history
            // so back/forward have nothing left, then hides the WebView without removing it from
            // the layout.
            ImageButton ibBrowserDownload = (ImageButton) this.findCachedView(IdRes.ibBrowserDownload);
            ibBrowserDownload.setVisibility(View.GONE);
            ((WebView) this.findCachedView(IdRes.wvBrowser)).loadUrl("");
            ((WebView) this.findCachedView(IdRes.wvBrowser)).clearHistory();
            WebView wvBrowser = (WebView) this.findCachedView(IdRes.wvBrowser);
            wvBrowser.setVisibility(View.INVISIBLE);
            RelativeLayout rLBrowserHome = (RelativeLayout) this.findCachedView(IdRes.rLBrowserHome);
            rLBrowserHome.setVisibility(View.VISIBLE);
            // Both URLs are emptied, which also makes Refresh a no-op until a new page loads.
            this.currentUrl = "";
            this.lastUrl = "";
            ((EditText) this.findCachedView(IdRes.etBrowserUrl)).setText("");
            EditText urlInput = (EditText) this.findCachedView(IdRes.etBrowserUrl);
            urlInput.setHint(this.getResources().getString(R.string.string_search_and_input));
            // Back and forward return to false tags and their default drawables, the same state
            // set in onViewCreated.
            Button btnBrowserBack = (Button) this.findCachedView(IdRes.btnBrowserBack);
            btnBrowserBack.setTag(false);
            Button btnBrowserForward = (Button) this.findCachedView(IdRes.btnBrowserForward);
            btnBrowserForward.setTag(false);
            ((Button) this.findCachedView(IdRes.btnBrowserBack)).setBackgroundResource(R.drawable.ic_web_undo);
            ((Button) this.findCachedView(IdRes.btnBrowserForward)).setBackgroundResource(R.drawable.ic_web_next);
        }

    }

    /**
     * Marks videos as found: image level 1 is the ready look of the download button, and a true
     * tag makes its next click open the list dialog. Safe to call repeatedly; each call only
     * re-sets the same state and refreshes the open dialog.
     */
    public static final void showDownloadReady(BrowserFragment fragment) {
        ((ImageButton) fragment.findCachedView(IdRes.ibBrowserDownload)).setImageLevel(1);
        ImageButton downloadButton = (ImageButton) fragment.findCachedView(IdRes.ibBrowserDownload);
        downloadButton.setTag(true);
        // Only a dialog that is still showing is refreshed; a dismissed one keeps its reference
        // but is left alone.
        Dialog dialog = fragment.videoDialog;
        if (dialog != null && dialog.isShowing()) {
            Dialog shownDialog = fragment.videoDialog;
            if (shownDialog != null) {
                RecyclerView videoRecycler = (RecyclerView) shownDialog.findViewById(IdRes.rvBrowserVideo);
                if (videoRecycler != null) {
                    RecyclerView.Adapter adapter = videoRecycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Checks a URL for a video link. One URL pattern goes straight to TiktokLoadRunnable on the UI
     * thread; others are matched by file extension after the query and one trailing slash are
     * removed.
     */
    public static final void detectVideoUrl(BrowserFragment fragment, String url) {
        try {
            // Both substrings must be present; a URL with only one goes down the extension path
            // instead.
            if (url.contains("tiktok") && url.contains("mime_type=video_mp4")) {
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new TiktokLoadRunnable(fragment, url));
                }
            } else {
                String sUrl;
                if (url.contains("?")) {
                    sUrl = url.substring(0, url.indexOf("?"));
                } else {
                    sUrl = url;
                }

                if (sUrl.endsWith("/")) {
                    sUrl = sUrl.substring(0, sUrl.length() - 1);
                }

                Matcher matcher = Pattern.compile(".(mp4|flv|avi|rmvb|wmv|m3u8)$").matcher(sUrl);
                if (matcher.find()) {
                    // 这两个站点只处理m3u8
                    boolean skipVideo = (fragment.currentUrl.contains("xvideos.com") || fragment.currentUrl.contains("xnxx.com"))
                            && !sUrl.contains(".m3u8");

                    if (!skipVideo) {
                        VideoInfo videoInfo = new VideoInfo();
                        String type = matcher.group();
                        type = type.substring(1);
                        videoInfo.setType(type);
                        // m3u8 playlists need their content read, so they are fetched with GET;
                        // every other type goes straight to VideoParseCallback.
                        if ("m3u8".equals(videoInfo.type)) {
                            M3u8Callback callback = new M3u8Callback(fragment, videoInfo);
                            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                            // A new client with a 10-second connect timeout is built on each call;
                            // the other timeouts stay at OkHttp defaults.
                            clientBuilder.connectTimeout(10L, TimeUnit.SECONDS);
                            OkHttpClient client = clientBuilder.build();
                            Request.Builder requestBuilder = new Request.Builder();
                            requestBuilder.url(url);
                            requestBuilder.get();

                            // The request uses the full original URL with its query, not the
                            // stripped one, and the reply runs on an OkHttp worker thread through
                            // VideoResponseCallback into M3u8Callback.
                            client.newCall(requestBuilder.build()).enqueue(new VideoResponseCallback(url, callback));
                        } else {
                            // Callers may be off the UI thread, so the non-m3u8 result is posted
                            // there; if the fragment is detached it is dropped.
                            Activity activity = fragment.getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new VideoParseCallback(fragment, videoInfo, url));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while checking or queuing is printed and swallowed, so one bad URL
            // never stops later checks.
            e.printStackTrace();
        }

    }

    /**
     * Empties both lists and returns the download button to its no-video state. The button update
     * is posted to the UI thread, so this can be called from any thread.
     */
    public final void clearVideoList() {
        // Clearing parsedUrls matters: without it, the same links reported again after a reload
        // would be treated as duplicates and skipped.
        this.parsedUrls.clear();
        this.videoList.clear();
        Activity activity = this.getActivity();
        if (activity != null) {
            // Image level 0 and a false tag undo showDownloadReady, so a click shows the warning
            // path or nothing instead of the list.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    ((ImageButton) BrowserFragment.this.findCachedView(IdRes.ibBrowserDownload)).setImageLevel(0);
                    ImageButton downloadButton = (ImageButton) BrowserFragment.this.findCachedView(IdRes.ibBrowserDownload);
                    downloadButton.setTag(Boolean.valueOf(false));
                }
            });
        }

    }

    /**
     * Hands a VideoInfoFetchTask, built from the video URL and page URL, to the call chain that
     * ends in a ParseResultSubscriber; the fragment argument is not read.
     */
    public static final void requestVideoTitle(BrowserFragment fragment, String pathUrl, String videoUrl) {
        a0.a.b.a(new VideoInfoFetchTask(videoUrl, pathUrl)).a(a0.a.i.a.a.a()).b(a0.a.o.a.a_4).a(new ParseResultSubscriber());
    }

    /**
     * Lazily builds the view cache and looks up views under the current root. It returns null when
     * the fragment has no view yet or any longer; callers here cast and use the result without a
     * null check.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // The id is boxed to an Integer key, so the same id always hits the same entry.
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            // Without a root there is nothing to search and nothing is cached, so a later call
            // after the view exists still finds the view.
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            // A missing id is stored as null, which get reads as a miss, so the lookup simply runs
            // again next time.
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Static entry that opens a URL on the given fragment through openUrl, with the same scheme
     * handling and switch to page view.
     */
    public static final void loadUrlFromEvent(BrowserFragment fragment, String url) {
        fragment.openUrl(url);
    }
}
