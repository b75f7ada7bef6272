/*
 * Hands out start-ad sources one at a time from a lazily created singleton. showNext reads the
 * name and id at the current index, advances the index, and posts a load to the main looper on the
 * matching one of four managers. setSources stores a reordered copy. getSources falls back to main
 * placement names with empty ids when the list is null, empty or has a single entry. reset
 * discards the instance and releases all four managers.
 */
package com.ixrebex.xvideoplayer.ads.queue;

import android.content.Context;
import android.os.Handler;

import com.ixrebex.xvideoplayer.MyApplication;
import com.ixrebex.xvideoplayer.ads.AdItem;
import com.ixrebex.xvideoplayer.ads.AdPlacements;
import com.ixrebex.xvideoplayer.ads.FacebookInterstitialManager;
import com.ixrebex.xvideoplayer.ads.DefaultPriorityStartAdManager;
import com.ixrebex.xvideoplayer.ads.HighPriorityStartAdManager;
import com.ixrebex.xvideoplayer.ads.MidPriorityStartAdManager;
import com.ixrebex.xvideoplayer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/** 广告切换 **/
public class AdSourceQueue {

    private static final String logTag = "a";

    private List<AdItem> sources;
    // 当前广告索引
    private int index = 0;
    private Context context;

    private static AdSourceQueue instance;

    private AdSourceQueue() {
        this.context = MyApplication.appContext;
    }

    public static AdSourceQueue getInstance() {
        if (instance == null) {
            instance = new AdSourceQueue();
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
     * A one-entry list gets the main placement defaults appended after its entry rather than
     * replacing it. The field itself is changed in place.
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

    public void showNext() {
        // Without a list, the main placement array bounds the walk and supplies the name. Once the
        // index reaches the relevant length, calls do nothing.
        if (sources == null || getIndex() < sources.size()) {
            String tmpName = "";
            if (sources == null) {
                if (getIndex() >= AdPlacements.placementsMain.length)
                    return;
                tmpName = AdPlacements.placementsMain[getIndex()];
            } else {
                tmpName = currentName();
            }
            LogUtil.error(logTag, "==========" + tmpName);
            final String name = tmpName;
            // With sources null, this call fills them with the defaults, whose ids are all empty,
            // so the manager receives an empty id. Later calls then read names through
            // currentName.
            final String id = currentId();
            // The name and id are chosen and index advanced now, so two calls before the load runs
            // on the main thread take two entries. Names with no matching case are skipped.
            setIndex(getIndex() + 1);
            Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> {
                switch (name) {
                    case "ADMOB_HIGH":
                        HighPriorityStartAdManager.getInstance().load(context, id);
                        break;
                    case "ADMOB_MID":
                        MidPriorityStartAdManager.getInstance().load(context, id);
                        break;
                    case "ADMOB_DEF":
                        DefaultPriorityStartAdManager.getInstance().load(context, id);
                        break;
                    case "FACEBOOK":
                        FacebookInterstitialManager.getInstance().load(context, id);
                        break;
                }
            });
        }
    }

    /**
     * Only the first two entries are compared. A second entry with the first's name is removed,
     * and the first entry is appended at the end: [HIGH, HIGH, MID] becomes [HIGH, MID, HIGH]. The
     * passed list is modified before being copied.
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
        HighPriorityStartAdManager.getInstance().release();
        MidPriorityStartAdManager.getInstance().release();
        DefaultPriorityStartAdManager.getInstance().release();
        FacebookInterstitialManager.getInstance().destroy();
    }

}
