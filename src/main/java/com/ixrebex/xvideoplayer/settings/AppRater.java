package com.ixrebex.xvideoplayer.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixrebex.xvideoplayer.MyApplication;
import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.util.UserPrefs;

/**
 * The app's small dialogs: rate us, the paywall's retention and no-network dialogs, and the hidden
 * settings of the Settings screen.
 */
public class AppRater {

    private static final String PREFS = "app_rater";
    private static final String KEY_RATING_PROMPT = "rating_prompt";

    /**
     * Whether rate(activity, false) may ask; the player turns it off when the user pauses.
     */
    public static void setRatingPrompt(Context context, boolean prompt) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_RATING_PROMPT, prompt).apply();
    }

    /**
     * Asks the user to rate the app; "rate now" opens its store page. Without force it asks only
     * while the rating prompt is on.
     */
    public static void rate(final Activity activity, boolean force) {
        if (!force && !activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_RATING_PROMPT, true)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    setRatingPrompt(activity, false);
                    openStorePage(activity);
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }

    /**
     * The app's page on Google Play, in the Play Store app when it is installed (as
     * PackageLauncher opens an app that is not installed).
     */
    private static void openStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (MyApplication.isPlayStoreInstalled()) {
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            intent.setData(Uri.parse(context.getString(R.string.app_share_link) + context.getPackageName()));
        } else {
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Debug switches: the live or test ad configuration host, and ad network names on ads.
     */
    public static void showHidden(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_hidden_setting, null);
        TextView urlPath = view.findViewById(R.id.tv_ad_url_path);
        urlPath.setText(UserPrefs.getAdUrlPath(activity));
        CheckBox adUrl = view.findViewById(R.id.cb_ad_url);
        adUrl.setChecked(UserPrefs.isAdUrl(activity));
        adUrl.setOnCheckedChangeListener((button, checked) -> UserPrefs.setAdUrl(activity, checked));
        CheckBox adShowName = view.findViewById(R.id.cb_ad_show_name);
        adShowName.setChecked(UserPrefs.isAdShowName(activity));
        adShowName.setOnCheckedChangeListener((button, checked) -> UserPrefs.setAdShowName(activity, checked));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.hidden_setting_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The paywall's offer on leaving: costText, and btn_ok (the trial wording when showTrial) and
     * btn_cancel, each handed to listener after the dialog closes.
     */
    public static void showRetainDialog(String costText, Context context, boolean showTrial, final View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_retain, null);
        ((TextView) view.findViewById(R.id.tv_retain_cost)).setText(costText);
        Button ok = view.findViewById(R.id.btn_ok);
        ok.setText(showTrial ? R.string.retain_try_free : R.string.retain_subscribe);
        Button cancel = view.findViewById(R.id.btn_cancel);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        View.OnClickListener click = v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        };
        ok.setOnClickListener(click);
        cancel.setOnClickListener(click);
        dialog.show();
    }

    /**
     * Tells that buying needs a network and Google Play; the caller shows it.
     */
    public static Dialog createNoNetworkDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.no_network_title)
                .setMessage(R.string.no_network_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
