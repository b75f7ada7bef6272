/*
 * Builds a settings screen whose rows all go through one click handler. Agreement and policy rows
 * open an in-app page through WebActivity.start, and the more-apps row starts MoreAppsActivity.
 * Rate and how-to rows hand off to DialogManage. Three rows first ask for confirmation in a yes/no
 * dialog, then clear history rows, the WebView cache or cookies. Views are found once and kept in
 * a map by findCachedView, which onCreate uses to set up the toolbar and make this activity the
 * listener of every row.
 */
package com.obsavel.allrounddownload.mvvm.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;
import com.google.android.gms.internal.ads.DbUtils;
import com.obsavel.allrounddownload.mvvm.ui.dialog.DialogManage;
import com.obsavel.allrounddownload.mvvm.ui.dialog.LayoutDialog;
import com.obsavel.allrounddownload.util.Analytics;

import java.io.File;
import java.util.HashMap;

import unnamed.DialogButtonListener;

/**
 * Acts as its own click listener, so every settings row is told apart only by view id inside
 * onClick.
 */
public final class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Maps a resource id to the View found for it; it stays null until the first findCachedView
     * call creates it.
     */
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The toolbar must become the support action bar first, or getSupportActionBar has nothing
        // to configure; each later setting is null-checked because that call may return null.
        setSupportActionBar((Toolbar) findCachedView(R.id.toolBarSetting));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setHomeButtonEnabled(true);
        }
        ActionBar supportActionBar3 = getSupportActionBar();
        if (supportActionBar3 != null) {
            supportActionBar3.setTitle(R.string.str_setting);
        }

        // Only displays the folder path, it creates nothing; with a storage root of
        // /storage/emulated/0 the label reads /storage/emulated/0/DCIM/VideoPlayer.
        TextView textView = (TextView) findCachedView(R.id.tvSettingLocation);
        textView.setText(TextUtils.concat(
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                File.separator,
                Environment.DIRECTORY_DCIM,
                File.separator,
                "VideoPlayer"
        ));

        ((LinearLayout) findCachedView(R.id.llSettingClearCache)).
                setOnClickListener(this);
        ((LinearLayout) findCachedView(R.id.llSettingClearCookies)).
                setOnClickListener(this);
        ((LinearLayout) findCachedView(R.id.llSettingClearHistory)).
                setOnClickListener(this);
        ((LinearLayout) findCachedView(R.id.llSettingHowTo)).
                setOnClickListener(this);
        ((LinearLayout) findCachedView(R.id.llSettingPolicy)).
                setOnClickListener(this);
        ((LinearLayout) findCachedView(R.id.llSettingRate)).
                setOnClickListener(this);
        ((LinearLayout) findCachedView(R.id.llSettingMoreApp)).
                setOnClickListener(this);
        ((LinearLayout) findCachedView(R.id.llSettingAgreement)).
                setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // Both start empty and only the agreement and policy branches fill them, so the length
        // check after the switch opens WebActivity for those two rows alone.
        String title = "";
        String url = "";
        Dialog dialog;
        TextView titleView;
        String content;
        // Receives the confirm-dialog button clicks in the three clearing branches; it stays null
        // for the others.
        View.OnClickListener okClickListener = null;

        switch (v.getId()) {
            case R.id.llSettingAgreement:
                // Each branch logs its analytics event before acting, so an event is recorded even
                // if the user later cancels the dialog.
                Analytics.with(this).logEvent("SETTINGS_CLICK_AGREEMENT", "设置点击用户协议");
                title = getResources().getString(R.string.str_user_agreement);
                url = "https://docs.example/privacy/terms_of_use.html";
                break;
            case R.id.llSettingPolicy:
                Analytics.with(this).logEvent("SETTINGS_CLICK_PRIVACY", "设置点击隐私链接");
                title = getResources().getString(R.string.str_privacy_policy);
                url = "https://docs.example/privacy/privacy_policy.html";
                break;
            case R.id.llSettingMoreApp:
                // No analytics event is logged for this row, unlike the others.
                startActivity(new Intent(this, MoreAppsActivity.class));
                break;
            case R.id.llSettingRate:
                Analytics.with(this).logEvent("SETTINGS_CLICK_RATE_US", "设置点击评价");
                DialogManage.showEvaluateDialog(this,true);
                break;
            case R.id.llSettingClearHistory:
                Analytics.with(this).logEvent("SETTINGS_CLICK_CLEAR_HISTORY", "设置点击清除历史记录");
                content = getResources().getString(R.string.str_clear_record_ask_content);
                // The same listener is wrapped for both buttons below, so it must check the
                // clicked view's id itself.
                okClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // Attached to both buttons; only tvYes deletes every row of history_info.
                        // A toast appears only when the call returns true; otherwise nothing is
                        // shown.
                        if (it.getId() != R.id.tvYes) {
                            return;
                        }
                        boolean result = DbUtils.delete(
                                "delete from history_info", (Object[]) null);
                        if (result) {
                            Toast.makeText(
                                    SettingActivity.this,
                                    R.string.str_clear_success,
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                };
                // The three clearing branches build the same dialog_choose dialog, with the same
                // question text; tvNo is wrapped with index 0 and tvYes with index 1, both around
                // the branch's own listener.
                dialog = new LayoutDialog(this, R.layout.dialog_choose);
                titleView = (RobotoRegularTextView) dialog.findViewById(R.id.tvTitle);
                titleView.setText(content);
                ((RobotoRegularTextView) dialog.findViewById(R.id.tvNo)).setOnClickListener(
                        new DialogButtonListener(0, dialog, okClickListener));
                ((RobotoRegularTextView) dialog.findViewById(R.id.tvYes)).setOnClickListener(
                        new DialogButtonListener(1, dialog, okClickListener));
                dialog.show();
                break;
            case R.id.llSettingHowTo:
                Analytics.with(this).logEvent("SETTINGS_CLICK_HOW_TO_USE", "设置点击如果使用");
                DialogManage.showBrowserHowDialog(this);
                break;
            case R.id.llSettingClearCache:
                Analytics.with(this).logEvent("SETTINGS_CLICK_CLEAR_CACHE", "设置点击清除缓存");
                // Reuses the same question string as the history branch, so the dialog text does
                // not say which data will be cleared.
                content = getResources().getString(R.string.str_clear_record_ask_content);
                okClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // Attached to both buttons; only tvYes clears the WebView cache (shared by
                        // every WebView of the app), then the toast appears.
                        if (it.getId() == R.id.tvYes) {
                            // A new WebView is created only to reach clearCache; passing true
                            // removes cached disk files as well as memory.
                            new WebView(SettingActivity.this).clearCache(true);
                            Toast.makeText(
                                    SettingActivity.this,
                                    R.string.str_clear_success,
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                };
                dialog = new LayoutDialog(this, R.layout.dialog_choose);
                titleView = (RobotoRegularTextView) dialog.findViewById(R.id.tvTitle);
                titleView.setText(content);
                ((RobotoRegularTextView) dialog.findViewById(R.id.tvNo)).setOnClickListener(
                        new DialogButtonListener(0, dialog, okClickListener));
                ((RobotoRegularTextView) dialog.findViewById(R.id.tvYes)).setOnClickListener(
                        new DialogButtonListener(1, dialog, okClickListener));
                dialog.show();
                break;
            case R.id.llSettingClearCookies:
                Analytics.with(this).logEvent("SETTINGS_CLICK_CLEAR_COOKIES", "设置点击清除cookie");
                // A second event is logged here because the dialog is about to be shown; its
                // buttons log their own events below.
                Analytics.with(this).logEvent("清除cookies弹窗弹出", "清除cookies弹窗弹出");
                content = getResources().getString(R.string.str_clear_record_ask_content);
                okClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // Unlike the other two branches, both buttons matter here: tvNo only logs
                        // a cancel event, while tvYes logs and clears.
                        switch (it.getId()) {
                            case R.id.tvNo:
                                Analytics.with(SettingActivity.this).
                                        logEvent("清除cookies弹窗点击取消",
                                        "清除cookies弹窗点击取消");
                                break;
                            case R.id.tvYes:
                                Analytics.with(SettingActivity.this).
                                        logEvent("清除cookies弹窗点击确认",
                                        "清除cookies弹窗点击确认");
                                // Cookie removal finishes asynchronously, so the toast is shown
                                // from the callback; it appears whatever value the callback
                                // receives.
                                CookieManager.getInstance().removeAllCookies(new ValueCallback() {
                                    @Override
                                    public void onReceiveValue(Object value) {
                                        Toast.makeText(
                                                SettingActivity.this,
                                                R.string.str_clear_success,
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }
                                });
                                break;
                        }
                    }
                };
                dialog = new LayoutDialog(this, R.layout.dialog_choose);
                titleView = (RobotoRegularTextView) dialog.findViewById(R.id.tvTitle);
                titleView.setText(content);
                ((RobotoRegularTextView) dialog.findViewById(R.id.tvNo)).setOnClickListener(
                        new DialogButtonListener(0, dialog, okClickListener));
                ((RobotoRegularTextView) dialog.findViewById(R.id.tvYes)).setOnClickListener(
                        new DialogButtonListener(1, dialog, okClickListener));
                dialog.show();
                break;
            default:
                break;
        }
        // Non-empty only for the agreement and policy rows; every other branch has already done
        // its work inside the switch.
        if (url.length() > 0) {
            WebActivity.start(this, url, title);
        }
    }

    @Override
    public View findCachedView(int resId) {
        // The map is created lazily here, which is why the field can be null before the first
        // lookup.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View findViewById = (View) viewCache.get(resId);
        // A view that findViewById cannot find is stored as null, so it counts as a miss and is
        // looked up again on every call.
        if (findViewById == null) {
            findViewById = findViewById(resId);
            viewCache.put(resId, findViewById);
        }
        return findViewById;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; super is still called so its result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
