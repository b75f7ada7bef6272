/*
 * Fetches the ad distribution rules and feeds them to the three ad source sequencers.
 * fetchShuffleInfo packs the placement lists, app version, channel and package name into a
 * ChannelInfo, sends it through the shared RequestManager and runs it. The listener stores a
 * successful reply in UserPrefs, or falls back to the stored copy on any other code. handleAdInfo
 * parses that text into adInfo, gives each non-null channel list to its sequencer, and asks every
 * sequencer to show its next source.
 */
package com.ixrebex.xvideoplayer.ads;

import android.content.Context;
import android.os.Handler;

import com.ixrebex.xvideoplayer.MyApplication;
import com.ixrebex.xvideoplayer.ads.queue.AdSourceChain;
import com.ixrebex.xvideoplayer.ads.queue.AdSourceQueue;
import com.ixrebex.xvideoplayer.ads.queue.AdSourceRotation;
import com.ixrebex.xvideoplayer.api.request.RequestManager;
import com.ixrebex.xvideoplayer.api.request.ResultListener;
import com.ixrebex.xvideoplayer.model.ChannelConfig;
import com.ixrebex.xvideoplayer.model.ChannelInfo;
import com.ixrebex.xvideoplayer.util.DeviceUtil;
import com.ixrebex.xvideoplayer.util.FileDeleter;
import com.ixrebex.xvideoplayer.util.LogUtil;
import com.ixrebex.xvideoplayer.util.UserPrefs;

public class AdShuffleManager {
    private final static String TAG = "i";

    /**
     * Starts as an empty config; handleAdInfo overwrites it with the parse result, which the code
     * treats as possibly null, so getAdInfo can return null.
     */
    private ChannelConfig adInfo = new ChannelConfig();
    private RequestManager shuffleClient;
    private static AdShuffleManager instance;
    private int retryCount = 0;

    private Handler handler;

    public static String getTag() {
        return TAG;
    }


    /**
     * Lazily creates the single shared instance on first call, with no locking.
     */
    public static AdShuffleManager getInstance() {
        if (instance == null)
            instance = new AdShuffleManager();
        return instance;
    }


    /**
     * 获取Ad打散规则
     */
    public void fetchShuffleInfo(final Context context, final Handler handler) {
        this.handler = handler;
        final ChannelInfo info = new ChannelInfo();
        info.setName("/shuffleClient/getShuffleInfo.htm");
        String adMainChannels = "";

        // Joins the entries with commas and no trailing comma, so the main list becomes
        // ADMOB_HIGH,ADMOB_MID,ADMOB_DEF,FACEBOOK; the splash and list arrays below are joined the
        // same way.
        for (int i = 0; i < AdPlacements.placementsMain.length; i++) {
            adMainChannels += AdPlacements.placementsMain[i];
            if (i != AdPlacements.placementsMain.length - 1) {
                adMainChannels += ",";
            }
        }
        // ChannelInfo's general fields carry the request parameters: name2 gets the main list,
        // adId the splash list and imageUrl the list placements, while linkUrl, visibility, title
        // and description below get the version name, version code, channel and package name.
        info.setName2(adMainChannels);

        String adSplashChannels = "";

        for (int i = 0; i < AdPlacements.placementsSplash.length; i++) {
            adSplashChannels += AdPlacements.placementsSplash[i];
            if (i != AdPlacements.placementsSplash.length - 1) {
                adSplashChannels += ",";
            }
        }
        info.setAdId(adSplashChannels);

        String adListChannels = "";

        for (int i = 0; i < AdPlacements.placementsList.length; i++) {
            adListChannels += AdPlacements.placementsList[i];
            if (i != AdPlacements.placementsList.length - 1) {
                adListChannels += ",";
            }
        }
        info.setImageUrl(adListChannels);


        info.setSortOrder(0);
        info.setCount(0);
        info.setLinkUrl(DeviceUtil.getVersionName(MyApplication.appContext));
        info.setVisibility(DeviceUtil.getVersionCode(MyApplication.appContext));
        // The channel string comes from FileDeleter.getMetaData under the key UMENG_CHANNEL, with
        // GOOGLEPLAY passed as the third argument.
        String umengChannel = FileDeleter.getMetaData(context, "UMENG_CHANNEL", "GOOGLEPLAY");
        LogUtil.debug("AdTrafficControl",  "umentChannle" + umengChannel);
        info.setTitle(umengChannel);
        String packageName = DeviceUtil.getPackageName(context);
        LogUtil.debug("AdTrafficControl", "packageName" + packageName);
        info.setDescription(packageName);
        info.setCategory("1");
        shuffleClient = RequestManager.getInstance();
        shuffleClient.sendRequest(info, context, new ResultListener() {
            @Override
            public void onResult(String actionID, int code, String msg) {
                // Code 1 is success: the reply is saved with setAppAdChannel before it is handled,
                // so a later failed fetch can reuse it.
                if (code == 1) {
                    LogUtil.debug(getTag(), String.format("actionID=%s,code =%d,msg = %s", actionID, code, msg));
                    UserPrefs.setAppAdChannel(context, msg);
                    handleAdInfo(context, msg, actionID, handler);
                } else {   //取出缓存呗
                    String msgCache = UserPrefs.getAppAdChannel(context);
                    handleAdInfo(context, msgCache, actionID, handler);
                }
            }

        });

        // runRequest is called with the same path that was set as the ChannelInfo name, right
        // after the listener is registered by sendRequest.
        shuffleClient.runRequest("/shuffleClient/getShuffleInfo.htm");
    }

    public ChannelConfig getAdInfo() {
        return adInfo;
    }



    /**
     * Home screen channels go to AdSourceQueue, my studio channels to AdSourceChain and play
     * complete channels to AdSourceRotation. Each gets its new list and is asked at once for its
     * next source; a missing list leaves that sequencer's earlier sources in place and skips its
     * showNext.
     */
    private void handleAdInfo(Context context, String msg, String actionID, final Handler handler) {

        adInfo = ChannelConfig.parse(msg);
        if (adInfo != null) {
            if (getAdInfo().getHomeScreenChannels() != null) {
                AdSourceQueue.getInstance().setSources(getAdInfo().getHomeScreenChannels());
                AdSourceQueue.getInstance().showNext();
            }

            if (getAdInfo().getMyStudioChannels() != null) {
                AdSourceChain.getInstance().setSources(getAdInfo().getMyStudioChannels());
                AdSourceChain.getInstance().showNext();
            }

            if (getAdInfo().getPlayCompleteChannels() != null) {
                AdSourceRotation.getInstance().setSources(getAdInfo().getPlayCompleteChannels());
                AdSourceRotation.getInstance().showNext();
            }

        } else {
            // If the reply cannot be parsed, showNext is still called on all three sequencers, so
            // each runs with whatever sources it already holds.
            LogUtil.info(AdPlacements.LOG_TAG, "获取自家广告物料");
            AdSourceQueue.getInstance().showNext();
            AdSourceChain.getInstance().showNext();
            AdSourceRotation.getInstance().showNext();
        }

    }

}
