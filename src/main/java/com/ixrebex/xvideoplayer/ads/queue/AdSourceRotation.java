/*
 * Hands out play-end ad sources one at a time from a lazily created singleton. showNext reads the
 * name and id at the current index, advances the index, and posts a call on the main looper to the
 * matching one of four managers; for ADMOB_MID that call is init rather than load. setSources
 * stores a reordered copy, and getSources falls back to main placement names with empty ids. reset
 * discards the instance and releases the managers.
 */
package com.ixrebex.xvideoplayer.ads.queue;

import android.content.Context;
import android.os.Handler;

import com.ixrebex.xvideoplayer.MyApplication;
import com.ixrebex.xvideoplayer.ads.AdItem;
import com.ixrebex.xvideoplayer.ads.AdPlacements;
import com.ixrebex.xvideoplayer.ads.AdmobInterstitialManager;
import com.ixrebex.xvideoplayer.ads.FacebookInterstitialPreloader;
import com.ixrebex.xvideoplayer.ads.DefaultPriorityPlayEndAdManager;
import com.ixrebex.xvideoplayer.ads.HighPriorityPlayEndAdManager;
import com.ixrebex.xvideoplayer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/** 广告切换 **/
public class AdSourceRotation {

    private static final String logTag = "d";

    private List<AdItem> sources;
    // 当前广告索引
    private int index = 0;
    private Context context;

    private static AdSourceRotation instance;

    private AdSourceRotation() {
        this.context = MyApplication.appContext;
    }

    public static AdSourceRotation getInstance() {
        if (instance == null) {
            instance = new AdSourceRotation();
        }
        return instance;
    }

    private String currentName() {
        // 当前广告名称
        return getSources().get(getIndex()).getName();
    }

    /**
     * Calls getSources first, which may fill in the defaults. An index past the end reads entry 0
     * instead of throwing.
     */
    private String currentId() {
        // 当前广告ID
        return getSources().get(getIndex() >= getSources().size() ? 0 : getIndex()).getId();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSources(List<AdItem> sources) {
        this.sources = reorderDuplicates(sources);
    }

    /**
     * A one-entry list gets the main placement defaults appended after its entry, so it grows to
     * one plus the placement count. The field is changed in place.
     */
    public List<AdItem> getSources() {
        // 默认使用 AdPlacements.placementsMain
        if (sources == null || sources.size() == 0 || sources.size() == 1) {
            if (sources == null) sources = new ArrayList<>();
            for (int i = 0; i < AdPlacements.placementsMain.length; i++) {
                AdItem item = new AdItem();
                item.setName(AdPlacements.placementsMain[i]);
                item.setId("");
                sources.add(item);
            }
        }
        return sources;
    }

    /**
     * Steps index by one and loads the entry it pointed at on the main thread. Once index reaches
     * the list length, calls do nothing.
     */
    public void showNext() {
        if (sources == null || getIndex() < sources.size()) {
            String tmpName = "";
            // With no list set, the name and the bound come from placementsList, while the
            // defaults that currentId fills in come from placementsMain. An index past the end of
            // that default list reads entry 0.
            if (sources == null) {
                if (getIndex() >= AdPlacements.placementsList.length)
                    return;
                tmpName = AdPlacements.placementsList[getIndex()];
            } else {
                tmpName = currentName();
            }
            LogUtil.error(logTag, "==========" + tmpName);
            final String name = tmpName;
            // When sources was null, this fills it with the placementsMain defaults, so the id is
            // empty and the next call takes the else branch using those names.
            final String id = currentId();
            // Also steps for names with no case, so such entries are skipped.
            setIndex(getIndex() + 1);
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (name) {
                        case "ADMOB_HIGH":
                            HighPriorityPlayEndAdManager.getInstance().load(context, id);
                            break;
                        case "ADMOB_MID":
                            AdmobInterstitialManager.getInstance().init(context, id);
                            break;
                        case "ADMOB_DEF":
                            DefaultPriorityPlayEndAdManager.getInstance().load(context, id);
                            break;
                        case "FACEBOOK":
                            FacebookInterstitialPreloader.getInstance().load(context, id);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Only the first two entries are compared. If the second shares the first's name, it is
     * removed and the first entry is appended at the end: [HIGH, HIGH, MID] becomes [HIGH, MID,
     * HIGH]. The passed list is modified before being copied.
     */
    private List<AdItem> reorderDuplicates(List<AdItem> sources) {
        AdItem longAdSource = null;
        for (int i = 0; i < sources.size(); i++) {
            if (i == 0) {
                longAdSource = sources.get(0);
            } else {
                if (i == 1) {
                    if (sources.get(1).getName().equals(longAdSource.getName())) {
                        sources.remove(1);
                        sources.add(longAdSource);
                    }
                }
            }
        }
        List<AdItem> newSources = new ArrayList<>();
        newSources.addAll(sources);
        return newSources;
    }

    /**
     * The next getInstance starts over with index 0 and no sources.
     */
    public static void reset() {
        instance = null;
        HighPriorityPlayEndAdManager.getInstance().release();
        AdmobInterstitialManager.getInstance().release();
        DefaultPriorityPlayEndAdManager.getInstance().release();
        FacebookInterstitialPreloader.getInstance().destroy();
    }

}
