/*
 * Shows the downloads in progress and keeps that list in step with two sources: EventBus messages,
 * handled on the main thread by onEvent, and the entities that DownloadManager.taskLiveData
 * publishes. onViewCreated resets videoList to a single type-1 entry, builds the adapter over it,
 * registers for events, starts the initial load through LoadDownloadingObserver and starts
 * observing the live data. onDestroyView undoes the registration and clears the view cache. The
 * list, the adapter's selectedPositions and needsRefresh are the shared state: events switch edit
 * mode, select, delete and act on entries, while live-data updates replace, add or remove entries
 * and keep the selected indexes aligned. A completion event also updates counters in the
 * all_download_info preferences, and these decide when the completion interstitial may show.
 */
package com.obsavel.allrounddownload.mvvm.ui.fragment;

import a0.a.b;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;
import com.obsavel.allrounddownload.mvvm.ui.adapter.BaseAdapter;
import com.obsavel.allrounddownload.mvvm.ui.adapter.DownloadingListAdapter;
import com.obsavel.allrounddownload.mvvm.ui.dialog.DialogManage;
import com.obsavel.m3u8downloader.entity.VideoDownloadEntity;

import core.video.allround.IdRes;
import core.video.allround.ads.AdmobInterstitialAdForDownComplete;
import core.video.allround.ads.limit.AdLimiter;
import core.video.allround.event.MessageEvent;
import core.video.allround.mvvm.ui.dialog.ChooseCancelListener;
import core.video.allround.mvvm.ui.dialog.ChooseConfirmListener;
import core.video.allround.mvvm.ui.dialog.LayoutDialog;
import core.video.allround.mvvm.ui.fragment.DownloadingItemClickListener;
import core.video.allround.mvvm.ui.fragment.LoadDownloadingAction;
import core.video.allround.mvvm.ui.fragment.LoadDownloadingObserver;
import core.video.allround.stats.Analytics;
import core.video.download.DownloadManager;
import f.h.a.g;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

public final class DownloadingFragment extends Fragment {
    /**
     * Views found by findCachedView, keyed by Integer id. The map is created on the first lookup
     * and cleared in onDestroyView, so no view from a destroyed hierarchy is handed back.
     */
    public HashMap viewCache;
    /**
     * Created in onViewCreated over videoList and null before that. The 10007, 10013 and 10014
     * branches throw a NullPointerException while it is still null.
     */
    public DownloadingListAdapter adapter;
    /**
     * Set by event 10010. The next live-data update sets status 3 on every entry whose status is
     * not 4, redraws the list and clears the flag.
     */
    public boolean needsRefresh;
    /**
     * Rows given to the adapter, with the type-1 entry at index 0. The integers in the adapter's
     * selectedPositions are indexes into this list.
     */
    public final ArrayList<VideoDownloadEntity> videoList = new ArrayList<>();

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated. A recreated view can then register again
        // without EventBus rejecting a second subscription of the same object.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        // Cached views belong to the view being destroyed, so the lookups must start over for the
        // next one.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(MessageEvent messageEvent) {
        Intrinsics.checkParameterIsNotNull(messageEvent, "event");
        // Each case handles one message code. Any other code reaches default and does nothing.
        switch (messageEvent.code) {
            case 10007:
                DownloadingListAdapter downloadingListAdapter2 = this.adapter;
                HashSet<Integer> selectedPositions;
                // Selection size, or null when the adapter or its set is missing. A null goes on
                // to throwNpe below.
                Integer valueOf = (downloadingListAdapter2 == null || (selectedPositions = downloadingListAdapter2.selectedPositions) == null) ? null : Integer.valueOf(selectedPositions.size());
                if (valueOf != null) {
                    // With a selection, every entry whose status is -1 is dropped and the rest
                    // keep their order. The selection is then cleared, because its indexes no
                    // longer fit. With an empty selection the list is left alone, and in both
                    // cases edit mode ends and the list is redrawn.
                    if (valueOf.intValue() > 0) {
                        ArrayList arrayList = new ArrayList();
                        for (VideoDownloadEntity videoDownloadEntity : this.videoList) {
                            if (videoDownloadEntity.status != -1) {
                                arrayList.add(videoDownloadEntity);
                            }
                        }
                        this.videoList.clear();
                        this.videoList.addAll(arrayList);
                        DownloadingListAdapter downloadingListAdapter3 = this.adapter;
                        if (downloadingListAdapter3 != null) {
                            HashSet<Integer> hashSet = downloadingListAdapter3.selectedPositions;
                            if (hashSet != null) {
                                hashSet.clear();
                            }
                        }
                    }
                    DownloadingListAdapter downloadingListAdapter4 = this.adapter;
                    if (downloadingListAdapter4 != null) {
                        downloadingListAdapter4.editMode = false;
                    }
                    DownloadingListAdapter downloadingListAdapter5 = this.adapter;
                    if (downloadingListAdapter5 != null) {
                        downloadingListAdapter5.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            case 10009:
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Each completion logs an analytics event, adds one to leave_times in
                    // all_download_info and offers the evaluate dialog, all before any ad check.
                    Analytics.getInstance(activity).logEvent("DOWNLOAD_SUCCESS", "下载成功");
                    Intrinsics.checkExpressionValueIsNotNull(activity, "it");
                    Intrinsics.checkParameterIsNotNull("leave_times", "key");
                    int leaveTimes = activity.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getInt("leave_times", 0) + 1;
                    Intrinsics.checkParameterIsNotNull("leave_times", "key");
                    activity.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).edit().putInt("leave_times", leaveTimes).apply();
                    DialogManage.showEvaluateDialog(activity, false);
                    Intrinsics.checkParameterIsNotNull(activity, "activity");
                    if (!activity.isFinishing() && AdLimiter.canShow(activity)) {
                        // The day key is today's date as yyyyMMdd. When the stored download_date
                        // differs, download_times is reset to 0 and the new date is saved, so the
                        // count runs per day.
                        String format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
                        Intrinsics.checkParameterIsNotNull("download_date", "key");
                        int count;
                        if (Intrinsics.areEqual((Object) format, (Object) activity.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getString("download_date", ""))) {
                            Intrinsics.checkParameterIsNotNull("download_times", "key");
                            count = activity.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getInt("download_times", 0);
                        } else {
                            Intrinsics.checkExpressionValueIsNotNull(format, "nowDate");
                            Intrinsics.checkParameterIsNotNull("download_date", "key");
                            Intrinsics.checkParameterIsNotNull(format, "value");
                            activity.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).edit().putString("download_date", format).apply();
                            Intrinsics.checkParameterIsNotNull("download_times", "key");
                            activity.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).edit().putInt("download_times", 0).apply();
                            count = 0;
                        }
                        int downloadTimes = count + 1;
                        Intrinsics.checkParameterIsNotNull("download_times", "key");
                        activity.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).edit().putInt("download_times", downloadTimes).apply();
                        // Only a day's second completion can show the ad: the first makes 1, the
                        // second 2, the third 3. If the ad is not loaded at the second, nothing
                        // shows, and later completions no longer match.
                        if (downloadTimes == 2) {
                            AdmobInterstitialAdForDownComplete interstitialAd = AdmobInterstitialAdForDownComplete.getInstance();
                            Intrinsics.checkExpressionValueIsNotNull(interstitialAd, "AdmobInterstitialAdForDownComplete.getInstance()");
                            if (interstitialAd.isLoaded) {
                                AdmobInterstitialAdForDownComplete completeAd = AdmobInterstitialAdForDownComplete.getInstance();
                                // Shows a loading dialog on the activity and sends message 0 to
                                // the ad's handler after 1000 ms. The showing is then recorded
                                // with AdLimiter.
                                completeAd.loadingDialog = ProgressDialog.show(activity, "", activity.getString(R.string.str_loading));
                                completeAd.handler.sendEmptyMessageDelayed(0, 1000L);
                                AdLimiter.recordShown(activity);
                                return;
                            }
                        }
                    }
                }
                return;
            case 10010:
                // The flag makes the next live-data update mark entries with status 3. The loop
                // calls a() on the task and m() on the downloader of each entry whose status is
                // not 4, skipping null ones.
                this.needsRefresh = true;
                for (VideoDownloadEntity videoDownloadEntity2 : this.videoList) {
                    if (videoDownloadEntity2.status != 4) {
                        f.h.a.c task = videoDownloadEntity2.task;
                        if (task != null) {
                            task.a();
                        }
                        g downloader = videoDownloadEntity2.downloader;
                        if (downloader != null) {
                            downloader.m();
                        }
                    }
                }
                return;
            case 10011:
                for (VideoDownloadEntity videoDownloadEntity3 : this.videoList) {
                    if (videoDownloadEntity3.status != 4) {
                        // An entry with its own resumeAction runs it. Any other entry whose status
                        // is not 4 goes to DownloadManager.startDownload.
                        Function0<Unit> resumeAction = videoDownloadEntity3.resumeAction;
                        if (resumeAction != null) {
                            resumeAction.invoke();
                            continue;
                        }
                        Intrinsics.checkExpressionValueIsNotNull(videoDownloadEntity3, "data");
                        DownloadManager.startDownload(videoDownloadEntity3);
                    }
                }
                return;
            case 10012:
                DownloadingListAdapter downloadingListAdapter6 = this.adapter;
                if (downloadingListAdapter6 != null) {
                    // Edit mode is turned on for the adapter, and the full redraw lets every row
                    // pick up the new mode.
                    downloadingListAdapter6.editMode = true;
                }
                DownloadingListAdapter downloadingListAdapter7 = this.adapter;
                if (downloadingListAdapter7 != null) {
                    downloadingListAdapter7.notifyDataSetChanged();
                    return;
                }
                return;
            case 10013:
                DownloadingListAdapter downloadingListAdapter8 = this.adapter;
                if (downloadingListAdapter8 != null) {
                    HashSet<Integer> hashSet2 = downloadingListAdapter8.selectedPositions;
                    // An empty selection posts code 10007. Its handler then only leaves edit mode
                    // and redraws.
                    if (hashSet2.size() == 0) {
                        EventBus.getDefault().post(new MessageEvent(10007, null));
                        return;
                    }
                    FragmentActivity activity2 = getActivity();
                    if (activity2 != null) {
                        Intrinsics.checkExpressionValueIsNotNull(activity2, "it");
                        ArrayList<VideoDownloadEntity> arrayList2 = this.videoList;
                        Intrinsics.checkParameterIsNotNull(activity2, "context");
                        Intrinsics.checkParameterIsNotNull(hashSet2, "choosePosition");
                        Intrinsics.checkParameterIsNotNull(arrayList2, "videoList");
                        // The confirm listener receives the selection set and videoList, while the
                        // cancel listener gets only the dialog.
                        LayoutDialog layoutDialog = new LayoutDialog(activity2, R.layout.dialog_choose);
                        ((RobotoRegularTextView) layoutDialog.findViewById(IdRes.tvTitle)).setText(R.string.str_del_choose);
                        ((RobotoRegularTextView) layoutDialog.findViewById(IdRes.tvNo)).setOnClickListener(new ChooseCancelListener(layoutDialog));
                        ((RobotoRegularTextView) layoutDialog.findViewById(IdRes.tvYes)).setOnClickListener(new ChooseConfirmListener(layoutDialog, hashSet2, arrayList2));
                        layoutDialog.show();
                        return;
                    }
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            case 10014:
                DownloadingListAdapter downloadingListAdapter9 = this.adapter;
                if (downloadingListAdapter9 != null) {
                    HashSet<Integer> hashSet3 = downloadingListAdapter9.selectedPositions;
                    // Toggles select-all. When the set already holds as many indexes as the list
                    // has entries, it is emptied; otherwise every index from 0 to size-1 is added.
                    // With three entries and {1} selected this gives {0, 1, 2}, and a second event
                    // empties it.
                    if (hashSet3.size() == this.videoList.size()) {
                        hashSet3.clear();
                    } else {
                        int size = this.videoList.size();
                        for (int i4 = 0; i4 < size; i4++) {
                            if (!hashSet3.contains(Integer.valueOf(i4))) {
                                hashSet3.add(Integer.valueOf(i4));
                            }
                        }
                    }
                    DownloadingListAdapter downloadingListAdapter10 = this.adapter;
                    if (downloadingListAdapter10 != null) {
                        downloadingListAdapter10.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // Registered before the adapter exists. An event that arrives before it is created sees a
        // null adapter.
        EventBus.getDefault().register(this);
        // This type-1 entity is always at index 0, ahead of any loaded or tracked download. It is
        // also counted by select-all. A recreated view starts from an empty list, as the load
        // below brings every download again.
        VideoDownloadEntity videoDownloadEntity = new VideoDownloadEntity(null, null, null, null, 0L, 0L, 0.0, null, 0, 0L, 0L, 2047);
        videoDownloadEntity.type = 1;
        this.videoList.clear();
        this.videoList.add(videoDownloadEntity);
        this.adapter = new DownloadingListAdapter(this.videoList);
        // findCachedView relies on getView(), which is available once onCreateView has returned,
        // so the lookup succeeds here.
        RecyclerView recyclerView = (RecyclerView) findCachedView(IdRes.rvDownloading);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rvDownloading");
        // Rows are laid out vertically, top to bottom, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(IdRes.rvDownloading);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "rvDownloading");
        recyclerView2.setAdapter(this.adapter);
        BaseAdapter baseAdapter = this.adapter;
        if (baseAdapter != null) {
            // Clicks on child views inside rows go to a DownloadingItemClickListener.
            baseAdapter.onItemChildClickListener = new DownloadingItemClickListener();
        }
        // Starts the initial load with LoadDownloadingAction and delivers the result to a
        // LoadDownloadingObserver built with this fragment.
        b.a(LoadDownloadingAction.INSTANCE).a(a0.a.i.a.a.a()).b(a0.a.o.a.a_4).a(new LoadDownloadingObserver(this));
        // Observing with the view lifecycle owner stops callbacks when the view is destroyed, and
        // a recreated view observes again.
        DownloadManager.taskLiveData.observe(getViewLifecycleOwner(), new Observer() {

            @Override
            public void onChanged(Object obj) {
                VideoDownloadEntity videoDownloadEntity = (VideoDownloadEntity) obj;
                Intrinsics.checkExpressionValueIsNotNull(videoDownloadEntity, "it");
                // i and i2 advance together past unmatched entries, so after the loop i equals the
                // list size only when nothing matched. An entry matches on equal taskId or equal
                // originalUrl.
                int i = 0;
                int i2 = 0;
                for (VideoDownloadEntity t : DownloadingFragment.this.videoList) {
                    if (t.taskId == videoDownloadEntity.taskId || Intrinsics.areEqual((Object) t.originalUrl, (Object) videoDownloadEntity.originalUrl)) {
                        if (videoDownloadEntity.status == 5) {
                            // An update with status 5 logs a failure event but is otherwise
                            // handled like any status other than -1 or 4.
                            Analytics.getInstance(DownloadingFragment.this.getActivity()).logEvent("DOWNLOAD_FAIL", "下载失败");
                        }
                        int i3 = videoDownloadEntity.status;
                        // Status -1 or 4 removes the entry and its own selected index. Selected
                        // indexes after it drop by one, so they keep naming the same entries.
                        if (i3 == -1 || i3 == 4) {
                            // The removal happens inside the for-each, and the break right after
                            // it keeps the iterator from advancing over the changed list.
                            DownloadingFragment.this.videoList.remove(i2);
                            DownloadingListAdapter downloadingListAdapter = DownloadingFragment.this.adapter;
                            if (downloadingListAdapter != null) {
                                if (downloadingListAdapter.selectedPositions.contains(Integer.valueOf(i2))) {
                                    downloadingListAdapter.selectedPositions.remove(Integer.valueOf(i2));
                                }
                                // With {1, 3, 5} selected and index 3 removed, 3 is dropped first
                                // and 5 becomes 4, leaving {1, 4}.
                                HashSet<Integer> shifted = new HashSet<>();
                                for (Integer position : downloadingListAdapter.selectedPositions) {
                                    shifted.add(position > i2 ? position - 1 : position);
                                }
                                downloadingListAdapter.selectedPositions.clear();
                                downloadingListAdapter.selectedPositions.addAll(shifted);
                                downloadingListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // For other statuses the new entity replaces the old one when they
                            // differ by equals. Only that row is redrawn, with 0 as the change
                            // payload.
                            if (!Intrinsics.areEqual((VideoDownloadEntity) DownloadingFragment.this.videoList.get(i2), videoDownloadEntity)) {
                                DownloadingFragment.this.videoList.set(i2, videoDownloadEntity);
                            }
                            DownloadingListAdapter downloadingListAdapter2 = DownloadingFragment.this.adapter;
                            if (downloadingListAdapter2 != null) {
                                downloadingListAdapter2.notifyItemChanged(i2, 0);
                            }
                        }
                        break;
                    } else {
                        i++;
                        i2++;
                    }
                }
                // An update for a task not yet listed is appended only with status 0 or 1, and
                // other statuses for unknown tasks are ignored. After a removal, i can equal the
                // new size, but the status is then -1 or 4, so nothing is added.
                if (i == DownloadingFragment.this.videoList.size()) {
                    int i4 = videoDownloadEntity.status;
                    if (i4 == 0 || i4 == 1) {
                        DownloadingFragment.this.videoList.add(videoDownloadEntity);
                        DownloadingListAdapter downloadingListAdapter3 = DownloadingFragment.this.adapter;
                        if (downloadingListAdapter3 != null) {
                            downloadingListAdapter3.notifyDataSetChanged();
                        }
                    }
                }
                DownloadingFragment downloadingFragment = DownloadingFragment.this;
                // This runs after the incoming update has been applied, so an entity just replaced
                // or appended also gets status 3 unless its status is 4.
                if (downloadingFragment.needsRefresh) {
                    for (VideoDownloadEntity videoDownloadEntity2 : downloadingFragment.videoList) {
                        if (videoDownloadEntity2.status != 4) {
                            videoDownloadEntity2.setStatus(3);
                        }
                    }
                    DownloadingListAdapter downloadingListAdapter4 = DownloadingFragment.this.adapter;
                    if (downloadingListAdapter4 != null) {
                        downloadingListAdapter4.notifyDataSetChanged();
                    }
                    DownloadingFragment.this.needsRefresh = false;
                }
            }
        });
    }

    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A null from findViewById is stored too, but it reads back as null, so that id is
        // searched again on the next call.
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                // With no fragment view there is nothing to search, so null is returned and
                // nothing is cached.
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // Inflated without attaching to the container; the returned view is what onViewCreated
        // later receives.
        return layoutInflater.inflate(R.layout.fragment_downloading, viewGroup, false);
    }
}
