package com.ixrebex.xvideoplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * The user's state and the stored server configurations, in the private "user_prefs" file.
 */
public class UserPrefs {

    private static final String NAME = "user_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isVip(Context context) {
        return prefs(context).getBoolean("is_vip", false);
    }

    public static void setVip(Context context, boolean vip) {
        prefs(context).edit().putBoolean("is_vip", vip).apply();
    }

    /**
     * True when the stored date falls on today.
     */
    public static boolean isCurrentDate(Context context) {
        long stored = prefs(context).getLong("current_date", 0);
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(stored);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static void setCurrentDate(Context context, long timeMillis) {
        prefs(context).edit().putLong("current_date", timeMillis).apply();
    }

    /**
     * Screen ads shown on the stored date.
     */
    public static int getScreenAdsShowCount(Context context) {
        return prefs(context).getInt("screen_ads_show_count", 0);
    }

    public static void setScreenAdsShowCount(Context context, int count) {
        prefs(context).edit().putInt("screen_ads_show_count", count).apply();
    }

    public static boolean isFirstShowSub(Context context) {
        return prefs(context).getBoolean("first_show_sub", true);
    }

    public static void setFirstShowSub(Context context, boolean first) {
        prefs(context).edit().putBoolean("first_show_sub", first).apply();
    }

    /**
     * The subscription configuration (SKU ids, trial texts), "" until it arrived.
     */
    public static String getSubConfig(Context context) {
        return prefs(context).getString("sub_country_config", "");
    }

    public static void saveCountryConfig(Context context, String config) {
        prefs(context).edit().putString("sub_country_config", config).apply();
    }

    /**
     * The server's paywall settings (retention dialog, hint text), "" until they arrived.
     */
    public static String getSubServerConfig(Context context) {
        return prefs(context).getString("sub_shuffle_info", "");
    }

    public static void saveShuffleInfo(Context context, String info) {
        prefs(context).edit().putString("sub_shuffle_info", info).apply();
    }

    public static int getPlayTimes(Context context) {
        return prefs(context).getInt("play_times", 0);
    }

    public static void setPlayTimes(Context context, int times) {
        prefs(context).edit().putInt("play_times", times).apply();
    }

    /**
     * The last good ad configuration answer, "" before the first.
     */
    public static String getAppAdChannel(Context context) {
        return prefs(context).getString("app_ad_channel", "");
    }

    public static void setAppAdChannel(Context context, String channel) {
        prefs(context).edit().putString("app_ad_channel", channel).apply();
    }

    /**
     * True for the live ad configuration host, false for the test host.
     */
    public static boolean isAdUrl(Context context) {
        return prefs(context).getBoolean("is_ad_url", true);
    }

    public static void setAdUrl(Context context, boolean live) {
        prefs(context).edit().putBoolean("is_ad_url", live).apply();
    }

    public static void setAdUrlPath(Context context, String path) {
        prefs(context).edit().putString("ad_url_path", path).apply();
    }

    public static String getAdUrlPath(Context context) {
        return prefs(context).getString("ad_url_path", "");
    }

    /**
     * Whether ads are labelled with their network and unit (a debug switch).
     */
    public static boolean isAdShowName(Context context) {
        return prefs(context).getBoolean("is_ad_show_name", false);
    }

    public static void setAdShowName(Context context, boolean show) {
        prefs(context).edit().putBoolean("is_ad_show_name", show).apply();
    }

    /**
     * "1" opens the video list by folder, "3" with all videos; "" until chosen.
     */
    public static String getHomeViewStyle(Context context) {
        return prefs(context).getString("home_view_style", "");
    }

    public static void setHomeViewStyle(Context context, String style) {
        prefs(context).edit().putString("home_view_style", style).apply();
    }
}
