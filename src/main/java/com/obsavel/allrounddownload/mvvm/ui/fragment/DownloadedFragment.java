/*
 * Lists downloaded videos whose files can still be found, with a header row placed as in the
 * bookmark list, and handles selection, delete prompts and playback-completion ads through
 * EventBus. loadVideos reads rows with status "1" on Schedulers.a_4 and filters them by file
 * presence. It rebuilds videoDataList alongside, then refills videoList on the main thread and
 * notifies the adapter. MessageEvent codes leave edit mode, toggle select-all, open a delete
 * confirmation or reload. A PlaybackFinishedEvent stores its activity, counts plays per day in
 * shared preferences and may show an interstitial. A later ActionEvent 1001 finishes that stored
 * activity.
 */
package com.obsavel.allrounddownload.mvvm.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;
import com.obsavel.allrounddownload.mvvm.ui.adapter.DownloadedListAdapter;
import com.obsavel.ijkplayer_ui.bean.VideoFileData;

import app.core.download.IdRes;
import app.core.download.ad.AdmobInterstitialAdForPlayComplete;
import app.core.download.ad.event.ActionEvent;
import app.core.download.ad.helper.PlayAdHelper;
import app.core.download.data.SafeItem;
import app.core.download.event.MessageEvent;
import app.core.download.mvvm.ui.dialog.DialogNoClickListener;
import app.core.download.mvvm.ui.dialog.DialogYesClickListener;
import app.core.download.mvvm.ui.dialog.LayoutDialog;
import app.core.download.mvvm.ui.listener.DownloadedItemClickListener;
import app.core.download.mvvm.ui.listener.DownloadedMoreClickListener;
import app.core.download.util.FileUtils;
import app.core.player.event.PlaybackFinishedEvent;
import f.f.b.a.e.a.td2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DownloadedFragment extends Fragment {

    /**
     * Activity from the last PlaybackFinishedEvent; it is null until the first such event and is
     * finished when ActionEvent 1001 arrives.
     */
    public Activity activity;

    /**
     * Rows shown by the adapter, header included; the adapter's selectedPositions index into this
     * list.
     */
    public final ArrayList<SafeItem> videoList = new ArrayList<>();
    /**
     * One entry per video that is kept, in the same order but without the header, so its indices
     * are offset from videoList's; with 3 videos, videoList index 3 matches index 2 here.
     */
    public final ArrayList<VideoFileData> videoDataList = new ArrayList<>();
    public DownloadedListAdapter listAdapter;


    public final void loadVideos() {
        Observable.create(new ObservableOnSubscribe<ArrayList<SafeItem>>() {
            @Override
            public final void subscribe(ObservableEmitter<ArrayList<SafeItem>> it) {
                // Rows come newest id first, and only those whose path FileUtils.findFile still
                // resolves are kept, so missing files drop out of the list without the table being
                // changed.
                ArrayList<SafeItem> downloaded = td2.b("select * from video_info where status=? order by id desc", new String[]{"1"});

                ArrayList<SafeItem> videos = new ArrayList<SafeItem>();
                for (SafeItem item : downloaded) {
                    if (FileUtils.findFile(getContext(), item.path) != null) {
                        videos.add(item);
                    }
                }

                // Rebuilt from scratch on each load, so it stays aligned with the filtered videos.
                videoDataList.clear();
                for (SafeItem item : videos) {
                    videoDataList.add(td2.a(getContext(), item.path));
                }

                it.onNext(videos);
                it.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.a_4).
                subscribe(new Observer<ArrayList<SafeItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ArrayList<SafeItem> t) {
                        // 0 videos give a lone header row, while 4 videos give 5 rows with the
                        // header at index 2.
                        videoList.clear();
                        // a header item (viewType 1) goes first, or third once there are two videos
                        if (t.size() < 2) {
                            SafeItem item = new SafeItem();
                            item.viewType = 1;
                            videoList.add(item);
                            videoList.addAll(t);
                        } else {
                            videoList.addAll(t);
                            SafeItem item = new SafeItem();
                            item.viewType = 1;
                            videoList.add(2, item);
                        }

                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once.
        EventBus.getDefault().register(this);
        listAdapter = new DownloadedListAdapter(videoList);
        RecyclerView rvDownloaded = (RecyclerView) view.findViewById(IdRes.rvDownloaded);
        rvDownloaded.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvDownloaded.setAdapter(listAdapter);

        // The click and more listeners both receive this fragment.
        if (listAdapter != null) {
            listAdapter.itemClickListener = new DownloadedItemClickListener(this);
        }
        if (listAdapter != null) {
            listAdapter.moreClickListener = new DownloadedMoreClickListener(this);
        }
        loadVideos();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            if (videoList.size() > 0) {
                // Same header rule as in loadVideos: under 3 rows the header is at 0, otherwise at
                // 2, and only that row is redrawn when the fragment is shown again.
                int index = videoList.size() < 3 ? 0 : 2;

                if (listAdapter != null) {
                    listAdapter.notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(ActionEvent event) {
        // Code 1001 finishes the activity remembered from the last playback event; other codes do
        // nothing.
        switch (event.getCode()) {
            case 1001:
                if (activity != null) {
                    activity.finish();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(MessageEvent event) {
        switch (event.getCode()) {
            // 10008 leaves edit mode. With nothing selected it only redraws; with a selection it
            // clears it and falls through to the reload cases below, so the list is rebuilt from
            // the table.
            case 10008:
                if (listAdapter != null) {
                    listAdapter.editMode = false;
                }
                Integer selectedCount = null;
                if (listAdapter != null && listAdapter.selectedPositions != null) {
                    selectedCount = listAdapter.selectedPositions.size();
                }
                // A missing adapter or selection set is raised as a null-pointer failure rather
                // than skipped.
                if (selectedCount == null) {
                    Intrinsics.throwNpe();//空指针异常
                }
                if (selectedCount <= 0) {
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                if (listAdapter != null && listAdapter.selectedPositions != null) {
                    listAdapter.selectedPositions.clear();
                }
            // These codes, and 10008 with a selection, reload the list from the table.
            case 10006:
            case 10023:
            case 10024:
                loadVideos();
                break;
            // 10017 toggles select-all: when every row index is selected the set is cleared,
            // otherwise indices 0 to size-1 are added, the header row included. For example, 4
            // rows with {1} selected become {0,1,2,3}, and a second 10017 clears them.
            case 10017:
                if (listAdapter == null) {
                    Intrinsics.throwNpe();//空指针异常
                }

                HashSet<Integer> choosePosition = listAdapter.selectedPositions;

                if (choosePosition.size() == videoList.size()) {
                    choosePosition.clear();//取消全选
                } else {
                    for (int i = 0, size = videoList.size(); i < size; i++) {
                        if (!choosePosition.contains(i)) {
                            choosePosition.add(i);
                        }
                    }
                }
                if (listAdapter == null) {
                    break;
                }
                listAdapter.notifyDataSetChanged();
                break;
            // 10016 asks before deleting. With no selection it posts 10008, which this fragment
            // receives to leave edit mode, and then returns.
            case 10016:
                if (listAdapter == null) {
                    Intrinsics.throwNpe();//空指针异常
                }
                HashSet<Integer> choosePositions = listAdapter.selectedPositions;

                if (choosePositions.size() == 0) {
                    EventBus.getDefault().post(new MessageEvent(10008, null));
                    return;
                }
                // The dialog opens only while the fragment has an activity; its Yes listener is
                // handed the selected positions, videoList and that activity.
                final FragmentActivity fragmentActivity = this.getActivity();
                if (fragmentActivity != null) {
                    LayoutDialog dialog = new LayoutDialog(fragmentActivity, R.layout.dialog_choose);
                    ((RobotoRegularTextView) dialog.findViewById(IdRes.tvTitle)).setText(R.string.str_del_choose);
                    ((RobotoRegularTextView) dialog.findViewById(IdRes.tvNo)).setOnClickListener(new DialogNoClickListener(dialog));
                    ((RobotoRegularTextView) dialog.findViewById(IdRes.tvYes)).setOnClickListener(new DialogYesClickListener(dialog, choosePositions, videoList, fragmentActivity));
                    dialog.show();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(PlaybackFinishedEvent event) {
        // Kept so that a later ActionEvent 1001 can finish this activity.
        Activity eventActivity = event.activity;
        this.activity = eventActivity;

        // Counting and ads happen only while the activity is not finishing and PlayAdHelper allows
        // it.
        if (!eventActivity.isFinishing() && PlayAdHelper.isPlayAdAllowed(eventActivity)) {
            String nowDate = (new SimpleDateFormat("yyyyMMdd", Locale.CHINA)).format(new Date());

            // playbacks are counted per day
            int playTimes;
            // The stored date is compared with today in yyyyMMdd form; a different or absent date
            // stores today and resets the count to 0.
            if (Intrinsics.areEqual(nowDate, eventActivity.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getString("download_date", ""))) {
                playTimes = eventActivity.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getInt("play_times", 0);
            } else {
                eventActivity.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).edit().putString("download_date", nowDate).apply();
                eventActivity.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).edit().putInt("play_times", 0).apply();
                playTimes = 0;
            }

            // For example, a stored 3 becomes 4 and is saved, and 4 is even, so the ad branch
            // runs; the first play of a day stores 1 and shows nothing.
            int newPlayTimes = playTimes + 1;
            eventActivity.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).edit().putInt("play_times", newPlayTimes).apply();

            // the interstitial ad is shown on every second playback
            if (newPlayTimes > 0 && newPlayTimes % 2 == 0) {
                AdmobInterstitialAdForPlayComplete interstitialAd = AdmobInterstitialAdForPlayComplete.getInstance();
                // Only a loaded interstitial is used. If it also has an ad object, a progress
                // dialog is shown and message 0 is sent to its handler one second later.
                // showPlayAd is called in either case.
                if (interstitialAd.isLoaded()) {
                    AdmobInterstitialAdForPlayComplete playCompleteAd = AdmobInterstitialAdForPlayComplete.getInstance();
                    if (playCompleteAd.getInterstitialAd() != null) {
                        playCompleteAd.progressDialog = ProgressDialog.show(eventActivity, "", eventActivity.getString(R.string.str_loading));
                        playCompleteAd.handler.sendEmptyMessageDelayed(0, 1000L);
                    }

                    PlayAdHelper.showPlayAd(eventActivity);
                }
            }
        }
    }
}
