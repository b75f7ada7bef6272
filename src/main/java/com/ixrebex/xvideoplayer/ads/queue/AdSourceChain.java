/*
 * Hands out native ad sources one at a time from a lazily created singleton. Each showNext call
 * reads the name and id at the current index, advances the index, and posts a load to the main
 * looper on whichever of four loaders matches the name. setSources stores a copy made by
 * reorderDuplicates. getSources fills in splash placement names with empty ids when the list is
 * null, empty or has one entry. reset discards the instance and releases all four loaders, and
 * isAnyLoaded asks them whether any has an ad ready.
 */
package com.ixrebex.xvideoplayer.ads.queue;

import android.content.Context;
import android.os.Handler;

import com.ixrebex.xvideoplayer.MyApplication;
import com.ixrebex.xvideoplayer.ads.AdItem;
import com.ixrebex.xvideoplayer.ads.AdPlacements;
import com.ixrebex.xvideoplayer.ads.DefaultPriorityAdLoader;
import com.ixrebex.xvideoplayer.ads.FacebookNativeAdManager;
import com.ixrebex.xvideoplayer.ads.HighPriorityAdLoader;
import com.ixrebex.xvideoplayer.ads.MidPriorityAdLoader;
import com.ixrebex.xvideoplayer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/** 广告切换 **/
public class AdSourceChain {

    private static final String logTag = "c";

    /**
     * Stays null until setSources or the first getSources call. getSources assigns the default
     * list here, so later calls reuse it.
     */
    private List<AdItem> sources;
    // 当前广告索引
    private int index = 0;
    private Context context;

    private static AdSourceChain instance;

    private AdSourceChain() {
        this.context = MyApplication.appContext;
    }

    public static AdSourceChain getInstance() {
        if (instance == null) {
            instance = new AdSourceChain();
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
     * A one-entry list gets the splash defaults appended after its entry, so it grows to one plus
     * the placement count. The list is changed in place, not copied.
     */
    public List<AdItem> getSources() {
        // 默认使用 AdPlacements.placementsSplash
        if (sources == null || sources.size() == 0 || sources.size() == 1) {
            if (sources == null) sources = new ArrayList<>();
            for (int i = 0; i < AdPlacements.placementsSplash.length; i++) {
                AdItem item = new AdItem();
                item.setName(AdPlacements.placementsSplash[i]);
                item.setId("");
                sources.add(item);
            }
        }
        return sources;
    }

    /**
     * Does nothing once index reaches the list length. Otherwise the name and id are taken and the
     * index stepped now; the load happens later on the main thread.
     */
    public void showNext() {
        // With no list set, the splash placement array bounds the walk and supplies the name
        // directly.
        if (sources == null || getIndex() < sources.size()) {
            String tmpName = "";
            if (sources == null) {
                if (getIndex() >= AdPlacements.placementsSplash.length)
                    return;
                tmpName = AdPlacements.placementsSplash[getIndex()];
            } else {
                tmpName = currentName();
            }
            LogUtil.error(logTag, "==========" + tmpName);
            final String name = tmpName;
            // When sources was null, currentId fills it with the defaults, whose ids are all
            // empty. So the id here is empty, and from the next call on the else branch is taken.
            final String id = currentId();
            // Steps even for unknown names, so such an entry is passed over.
            setIndex(getIndex() + 1);
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (name) {
                        case "ADMOB_HIGH":
                            HighPriorityAdLoader.getInstance().load(context, id);
                            break;
                        case "ADMOB_MID":
                            MidPriorityAdLoader.getInstance().load(context, id);
                            break;
                        case "ADMOB_DEF":
                            DefaultPriorityAdLoader.getInstance().load(context, id);
                            break;
                        case "FACEBOOK":
                            FacebookNativeAdManager.getInstance().load(context, id);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Only the first two entries are compared. If the second has the first's name, it is removed
     * and the first entry is appended at the end, so names [HIGH, HIGH, MID] become [HIGH, MID,
     * HIGH] with the first HIGH item used twice. The caller's list is changed in place before the
     * copy is made.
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
     * The next getInstance builds a fresh chain with index 0 and no sources.
     */
    public static void reset() {
        instance = null;
        FacebookNativeAdManager.getInstance().destroy();
        MidPriorityAdLoader.getInstance().release();
        DefaultPriorityAdLoader.getInstance().release();
        HighPriorityAdLoader.getInstance().release();
    }

    public static boolean isAnyLoaded() {
        return MidPriorityAdLoader.getInstance().isLoaded()
                || DefaultPriorityAdLoader.getInstance().isLoaded()
                || HighPriorityAdLoader.getInstance().isLoaded()
                || FacebookNativeAdManager.getInstance().isLoaded();
    }
}
