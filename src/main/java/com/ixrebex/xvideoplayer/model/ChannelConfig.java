/*
 * Parses a JSON config string into three lists of ad channels, read from the keys
 * "homeScreenSuportAdChannelsList", "mystudiochannellist" and
 * "playCompleteAccSuportAdChannelsList". Each array entry becomes an AdItem with its id taken from
 * "ad_id" and its name from "name". A missing key or an empty array leaves that list null rather
 * than empty.
 */
package com.ixrebex.xvideoplayer.model;

import android.text.TextUtils;

import com.ixrebex.xvideoplayer.ads.AdItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelConfig {

    private List<AdItem> homeScreenChannels; // 首页
    private List<AdItem> myStudioChannels;

    private List<AdItem> playCompleteChannels; // 播放完成后

    /**
     * Null or empty input gives null. Input that is not a JSON object throws before the config is
     * created, so the result is also null.
     */
    public static ChannelConfig parse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        // Any later exception is caught below, and the config is returned with only the lists set
        // before the failure.
        ChannelConfig channelConfig = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            channelConfig = new ChannelConfig();
            if (jsonObject.has("homeScreenSuportAdChannelsList")) {
                JSONArray jsonArray = jsonObject.getJSONArray("homeScreenSuportAdChannelsList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<AdItem> adChannels = new ArrayList<AdItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject childJsonObject = jsonArray.getJSONObject(i);
                        AdItem adChannel = new AdItem();
                        // getString throws when "ad_id" or "name" is missing. The throw skips this
                        // list's setter and every later key. Example: if a valid home list is
                        // followed by a studio entry with no "name", home is set and the other two
                        // lists stay null.
                        adChannel.setId(childJsonObject.getString("ad_id"));
                        adChannel.setName(childJsonObject.getString("name"));
                        adChannels.add(adChannel);
                    }
                    channelConfig.setHomeScreenChannels(adChannels);
                }
            }

            if (jsonObject.has("mystudiochannellist")) {
                JSONArray jsonArray = jsonObject.getJSONArray("mystudiochannellist");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<AdItem> adChannels = new ArrayList<AdItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject childJsonObject = jsonArray.getJSONObject(i);
                        AdItem adChannel = new AdItem();
                        adChannel.setId(childJsonObject.getString("ad_id"));
                        adChannel.setName(childJsonObject.getString("name"));
                        adChannels.add(adChannel);
                    }
                    channelConfig.setMyStudioChannels(adChannels);
                }
            }

            if (jsonObject.has("playCompleteAccSuportAdChannelsList")) {
                JSONArray jsonArray = jsonObject.getJSONArray("playCompleteAccSuportAdChannelsList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<AdItem> adChannels = new ArrayList<AdItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject childJsonObject = jsonArray.getJSONObject(i);
                        AdItem adChannel = new AdItem();
                        adChannel.setId(childJsonObject.getString("ad_id"));
                        adChannel.setName(childJsonObject.getString("name"));
                        adChannels.add(adChannel);
                    }
                    channelConfig.setPlayCompleteChannels(adChannels);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelConfig;
    }

    public List<AdItem> getMyStudioChannels() {
        return myStudioChannels;
    }

    public void setMyStudioChannels(List<AdItem> myStudioChannels) {
        this.myStudioChannels = myStudioChannels;
    }

    /**
     * May return null when parse found no entries for this key.
     */
    public List<AdItem> getHomeScreenChannels() {
        return homeScreenChannels;
    }

    public void setHomeScreenChannels(List<AdItem> homeScreenChannels) {
        this.homeScreenChannels = homeScreenChannels;
    }

    public List<AdItem> getPlayCompleteChannels() {
        return playCompleteChannels;
    }

    public void setPlayCompleteChannels(List<AdItem> playCompleteChannels) {
        this.playCompleteChannels = playCompleteChannels;
    }
}
