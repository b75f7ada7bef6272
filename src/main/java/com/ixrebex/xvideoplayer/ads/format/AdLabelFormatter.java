/*
 * Builds an ad's label. With the static flag or the show-name preference on, it is the network
 * name, "==" and a shortened id. Otherwise it is the prefix, or "" when the prefix is null or
 * empty.
 */
package com.ixrebex.xvideoplayer.ads.format;

import android.content.Context;

import com.ixrebex.xvideoplayer.util.UserPrefs;

/** 格式化广告标签 **/
public class AdLabelFormatter {

    public static boolean enabled;

    public static String buildLabel(Context context, String prefix, String adNetwork, String adId) {
        if (enabled || UserPrefs.isAdShowName(context)) {
            // The id is cut after the last "_" for facebook, or after the last "/" for admob and
            // admob-def. With no separator the start index is 0 and the id stays whole. Ids longer
            // than 10 chars keep only their last 4, so "a/12345678901" gives "8901".
            if (adNetwork.equals(AdNetworkName.FACEBOOK)) {
                int index = adId.lastIndexOf("_") + 1;
                adId = adId.substring(index, adId.length());
            }
            if (adNetwork.equals(AdNetworkName.ADMOB) || adNetwork.equals(AdNetworkName.ADMOB_DEF)) {
                int index = adId.lastIndexOf("/") + 1;
                adId = adId.substring(index, adId.length());
            }
            if (adId.length() > 10) {
                adId = adId.substring(adId.length() - 4);
            }
            return adNetwork + "==" + adId;
        } else {
            if (prefix == null || prefix.equals(""))
                return "";
            return prefix;
        }
    }

    private class AdNetworkName {
        static final String ADMOB = "admob";
        static final String FACEBOOK = "facebook";
        static final String ADMOB_DEF = "admob-def";
    }

}
