/*
 * Shows a pager of video, audio and image items, unless the floating player takes a single media
 * item instead. The static launch methods fill PlaybackManager's play list, reset its index, and
 * pass the item list plus the source's ordinal as intent extras. onCreate turns each item into a
 * VideoFragment or PhotoFragment page, tagged by path or uri. When the class loads, the static
 * block loads the ijkplayer native libraries.
 */
package com.obsavel.ijkplayer_ui;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obsavel.ijkplayer_ui.bean.FloatingVideoData;
import com.obsavel.ijkplayer_ui.bean.VideoAlbumData;
import com.obsavel.ijkplayer_ui.bean.VideoFileData;

import media.player.ui.PlaybackManager;
import media.player.ui.R;
import media.player.ui.event.VideoPhotoDownloadEvent;
import media.player.ui.util.OverlayPermissions;
import media.player.ui.util.VideoPhotoDataFrom;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPhotoActivity extends AppCompatActivity {
    
    public ViewPager viewPager;
    public List<Fragment> fragments;
    public VideoPhotoPagerAdapter pagerAdapter;
    
    /**
     * The full list from the intent, images included; postDownloadEvent sends it on together with
     * dataFrom.
     */
    public ArrayList<VideoFileData> videoList;
    public boolean showDownloadRecord;
    public int dataFrom;
    
    static {
        // Runs once, when the class is first loaded, so the native player is ready before any
        // fragment plays.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }
    
    /**
     * A single video or audio item goes to the floating player when floating play is on, and no
     * activity starts. With more than one item, floating play is closed. Only video and audio
     * items enter PlaybackManager.playList, while the intent carries the whole list: for example,
     * a list of video, image and audio gives two playlist entries and three pages.
     */
    public static void launch(Context context, ArrayList<VideoFileData> videoList, VideoPhotoDataFrom dataFrom) {
        
        // App 开启悬浮框
        if (OverlayPermissions.isFloatingPlayOn() && videoList.size() == 1) {
            VideoFileData videoFileData = videoList.get(0);
            if (videoFileData.type.contains("video") || videoFileData.type.contains("audio")) {
                FloatingVideoData floatingVideoData = new FloatingVideoData();
                floatingVideoData.setName(videoFileData.type);
                floatingVideoData.setImageUrl(videoFileData.path);
                OverlayPermissions.startFloatingPlay(context, floatingVideoData);
                return;
            }
        }
        // A single non-media item with floating play on neither starts nor closes it, and falls
        // through to open this activity.
        if (OverlayPermissions.isFloatingPlayOn() && videoList.size() > 1) {
            OverlayPermissions.closeFloatingPlay(context);
        }
        
        VideoAlbumData videoAlbumData = new VideoAlbumData();
        for (VideoFileData item : videoList) {
            if (item.type.contains("video") || item.type.contains("audio")) {
                videoAlbumData.videos.add(item);
            }
        }
        PlaybackManager.currentIndex = -1;
        PlaybackManager.playList.clear();
        PlaybackManager.playList.addAll(videoAlbumData.videos);
    
        Intent intent = new Intent(context, VideoPhotoActivity.class);
        intent.putParcelableArrayListExtra("intent_video_photo_list", videoList);
        intent.putExtra("video_Photo_Data_From", dataFrom.ordinal());
        // A Service has no task of its own, so the new activity needs its own task.
        if (context instanceof Service) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    
    /**
     * Works like launch, except the floating player gets getPlayPath() and the playlist is copied
     * unfiltered from videoFromList; videoList is only what the pager shows.
     */
    public static void launchWithList(Context context, ArrayList<VideoFileData> videoList, ArrayList<VideoFileData> videoFromList, VideoPhotoDataFrom dataFrom) {
        // App 开启悬浮框
        if (OverlayPermissions.isFloatingPlayOn() && videoList.size() == 1) {
            VideoFileData videoFileData = videoList.get(0);
            if (videoFileData.type.contains("video") || videoFileData.type.contains("audio")) {
                FloatingVideoData floatingVideoData = new FloatingVideoData();
                floatingVideoData.setName(videoFileData.type);
                floatingVideoData.setImageUrl(videoFileData.getPlayPath());
                OverlayPermissions.startFloatingPlay(context, floatingVideoData);
                return;
            }
        }
        
        if (OverlayPermissions.isFloatingPlayOn() && videoList.size() > 1) {
            OverlayPermissions.closeFloatingPlay(context);
        }
    
        PlaybackManager.currentIndex = -1;
        PlaybackManager.playList.clear();
        PlaybackManager.playList.addAll(videoFromList);
        
        Intent intent = new Intent(context, VideoPhotoActivity.class);
        intent.putParcelableArrayListExtra("intent_video_photo_list", videoList);
        intent.putExtra("video_Photo_Data_From", dataFrom.ordinal());
        if (context instanceof Service) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_photo);
        
        // Draws the layout under a transparent status bar with dark status icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_00000000));
        
        videoList = getIntent().getParcelableArrayListExtra("intent_video_photo_list");
        dataFrom = getIntent().getIntExtra("video_Photo_Data_From", 0);
        // Neither launch method sets this extra, so it is false when the activity is opened
        // through them.
        showDownloadRecord = getIntent().getBooleanExtra("is_Show_Download_Record", false);
        
        viewPager = findViewById(R.id.vpVideoPhoto);
        
        fragments = new ArrayList<>();
        for (int i = 0; i < videoList.size(); i++) {
            VideoFileData videoFileData = videoList.get(i);
            // The tag is the path, or the uri as a string when the path is empty; items whose tag
            // ends up empty get no page.
            String fragmentTag = TextUtils.isEmpty(videoFileData != null ? videoFileData.path : null)
                    ? String.valueOf(videoFileData != null ? videoFileData.uri : null)
                    : videoFileData != null ? videoFileData.path : null;
            // Items with an empty or unmatched type are skipped, so page indexes can differ from
            // list indexes. The position argument stays i + 1 in the full list: with three items
            // and an empty-type middle one, the two pages get positions 1 and 3, both with count
            // 3.
            if (TextUtils.isEmpty(videoFileData.type)) {
                continue;
            } else {
                if (videoFileData.type.contains("video")|| videoFileData.type.contains("audio")) {
                    if (TextUtils.isEmpty(fragmentTag)) {
                        continue;
                    }
                    // Reuses a fragment the manager already holds under this tag, instead of
                    // building a second one for the same item.
                    Fragment findFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                    if (findFragment == null) {
                        int count = videoList.size();
                        findFragment = new VideoFragment();
                        Bundle arguments = new Bundle();
                        arguments.putParcelable("intent_video_photo_data", videoFileData);
                        arguments.putInt("intent_video_photo_position", i + 1);
                        arguments.putInt("intent_video_photo_count", count);
                        arguments.putBoolean("is_Show_Download_Record", showDownloadRecord);
                        findFragment.setArguments(arguments);
                    }
                    fragments.add(findFragment);
                } else if (videoFileData.type.contains("image")) {
                    if (TextUtils.isEmpty(fragmentTag)) {
                        continue;
                    }
                    Fragment findFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                    if (findFragment == null) {
                        findFragment = PhotoFragment.newInstance(videoFileData, i + 1, videoList.size(), showDownloadRecord);
                    }
                    fragments.add(findFragment);
                }
            }
        }
        pagerAdapter = new VideoPhotoPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps three pages on each side of the current one alive, so nearby players and images
        // are not torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
    }
    
    /**
     * Bundles the full item list and the source ordinal, and posts them as a download event on the
     * default EventBus.
     */
    public void postDownloadEvent() {
        Bundle downloadBundle = new Bundle();
        downloadBundle.putParcelableArrayList("event_video_photo_download", videoList);
        downloadBundle.putInt("video_Photo_Data_From", dataFrom);
        EventBus.getDefault().post(new VideoPhotoDownloadEvent(downloadBundle));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
}
