/*
 * Hosts the video player page: it reads one video item from its arguments, wires the top-bar and
 * side buttons and a controller to an IjkVideoView, then starts playback through preparePlayer
 * once the view exists. PlaybackManager supplies the current item and calls back through
 * onVideoChanged, onTitleChanged and onNextRequested when the playlist moves, while EventBus
 * events carry collection state and button actions to and from the host. Lifecycle hooks hand the
 * player to MediaPlayerService for background play in onPause and stop that service in onResume,
 * with wasPaused, seekPosition and controller.playing carrying state across the gap. Seek, volume
 * and brightness drags share focusState, so only the gesture that starts a drag acts until
 * onGestureEnd releases it.
 */
package com.obsavel.ijkplayer_ui;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsavel.ijkplayer_ui.bean.FloatingVideoData;
import com.obsavel.ijkplayer_ui.bean.VideoFileData;
import com.obsavel.ijkplayer_ui.service.FloatingService;
import com.obsavel.ijkplayer_ui.service.MediaPlayerService;
import com.obsavel.ijkplayer_ui.view.IjkVideoView;

import media.player.core.PlaybackManager;
import media.player.core.R;
import media.player.core.event.DownloadRecordEvent;
import media.player.core.event.PlaybackFinishedEvent;
import media.player.core.event.VideoEvent;
import media.player.core.helper.TimeFormatter;
import media.player.core.model.SpeedItem;
import media.player.core.setting.BackgroundPlayPreference;
import media.player.core.util.OverlayPermissions;
import media.player.core.util.ShareHelper;
import f.f.b.a.e.a.td2;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Gesture callbacks come from IjkVideoView, playlist callbacks from PlaybackManager once
 * onViewCreated registers this page as its listener, and clicks from the buttons wired in
 * onCreateView.
 */
public class VideoFragment extends Fragment implements IjkVideoView.OnGestureMoveListener,
                                                        PlaybackManager.OnPlaybackChangeListener,
                                                        View.OnClickListener {
    public String TAG = VideoFragment.class.getSimpleName();
    public Uri videoUri;
    public IjkVideoView videoView;
    public boolean nightMode;

    public boolean muted = false;
    public String videoPath;

    public TextView subtitleTv;
    public VideoFileData videoData;
    /**
     * Selects the local-file paths: no previous/next, no service handoff in onPause, and
     * completion only shows as paused. onViewCreated sets it false when an item was supplied.
     */
    public boolean isLocalFile;

    public VideoFragmentController controller;
    public RelativeLayout topLayout;
    public ImageView backIv;
    public TextView titleTv;
    public ImageView downloadIv;
    public ImageView shareIv;
    public ImageView silenceIv;
    public ImageView orientationIv;
    public ImageView nightModeIv;
    public ImageView collectionIv;
    public ImageView downloadRecordIv;
    public ImageView dimMask;
    public ImageView dimMaskBottom;
    public ImageView floatingIv;

    /**
     * Window brightness from 0.0 to 1.0 chosen by gesture or night mode; loaded from the
     * "brightness" preference (default 0.2) in onViewCreated and saved again when a brightness
     * drag ends.
     */
    public float brightness;
    public AudioManager audioManager;
    /**
     * Set by onPause; makes onResume prepare the player again and sends preparePlayer down its
     * resume branch. The prepared listener clears it.
     */
    public boolean wasPaused;
    /**
     * Millisecond position to restore on the next prepare, filled from onPause, saved preferences,
     * the background service player or a seek drag.
     */
    public int seekPosition;
    // 下载记录入口是否展示
    public boolean showDownloadRecord;

    public View rootView;
    /**
     * Index and total from the arguments, shown as "position/count"; either being 0 hides the
     * title.
     */
    public int itemPosition;
    public int itemCount;

    /**
     * Running target of the current seek drag; 0 means the next step starts from the player's
     * current position, and onGestureEnd resets it to 0.
     */
    public int seekTarget;
    // gesture that currently owns the touch, 0 when none
    public final AtomicInteger focusState = new AtomicInteger(0);
    /**
     * Values stored in focusState, one per drag gesture; 0 means no gesture owns the drag.
     */
    private static final int BRIGHTNESS_FOCUS = 1;
    private static final int VOLUME_FOCUS = 2;
    private static final int SEEK_FOCUS = 3;
    /**
     * Created and shown in onCreateView, closed by dismissLoading from the prepared or completion
     * listener.
     */
    public Dialog loadingDialog;
    /**
     * Held around player work in onPause, onResume and the posted source switch in onVideoChanged.
     */
    public final Object playerLock = new Object();
    /**
     * Registered in onViewCreated and unregistered in onDestroy.
     */
    public ScreenReceiver screenReceiver;
    public BackgroundPlayPreference backgroundPlayPreference;
    /**
     * Built in onCreateView and opened by the controller's speed button.
     */
    public Dialog speedDialog;
    /**
     * Set by the prepared listener and read by the speed picker.
     */
    public IMediaPlayer mediaPlayer;
    // One listener for both calls: the focus request is released only by the listener it was
    // made with.
    public final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
        Log.e(TAG, "focusChange: " + focusChange);
    };

    /**
     * Receives screen off, screen on, user-present and the package-specific PAUSE action; only
     * PAUSE changes playback, the screen actions are just logged.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            // Built the same way as the filter entry in onViewCreated, so the two strings match.
            String PAUSE = context.getPackageName() + ".PAUSE";
            if (action == null) {
                return;
            }
            if (PAUSE.equals(action)) {
                // Ignored while MediaPlayerService.isRunning is set, which startPlaybackService
                // sets before starting the service.
                if (MediaPlayerService.isRunning.get()) {
                    return;
                }
                IjkVideoView videoView = VideoFragment.this.videoView;
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                    // The position is read after pausing and passed with PlaybackManager's current
                    // item to td2.a; then the screen may turn off and the controller shows as
                    // paused with controls held on screen.
                    long position = videoView.getCurrentPosition();

                    PlaybackManager instance = PlaybackManager.getInstance(videoView.getContext());
                    VideoFileData videoData = instance.currentVideo;
                    td2.a(videoView.getContext(), videoData, position);

                    controller.setKeepScreenOn(false);
                    pausePlayback();
                    Log.e(TAG, "Timer--->onReceive:" + action);
                }
                return;
            }
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    Log.e(TAG, "ACTION_SCREEN_OFF");
                    break;
                case Intent.ACTION_SCREEN_ON:
                    Log.e(TAG, "ACTION_SCREEN_ON");
                    break;
                case Intent.ACTION_USER_PRESENT:
                    Log.e(TAG, "ACTION_USER_PRESENT");
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main-thread VideoEvent delivery starts here; onDestroy unregisters.
        EventBus.getDefault().register(this);
        Bundle arguments = getArguments();
        // With a retained instance the fragment object, rootView and player fields included,
        // outlives activity recreation, which is why onCreateView reuses rootView.
        setRetainInstance(true);

        if (arguments != null) {
            // A missing item leaves videoData null, and onViewCreated then skips all per-item
            // setup.
            videoData = arguments.getParcelable("intent_video_photo_data");
            itemPosition = arguments.getInt("intent_video_photo_position", 0);
            itemCount = arguments.getInt("intent_video_photo_count", 0);
            showDownloadRecord = arguments.getBoolean("is_Show_Download_Record", false);

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Built only once; on a later call the existing view, listeners and dialogs are returned
        // unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_photo, container, false);

            videoView = rootView.findViewById(R.id.video_view);
            topLayout = rootView.findViewById(R.id.llVideoPhotoTop);
            backIv = rootView.findViewById(R.id.ivVideoPhotoBack);
            titleTv = rootView.findViewById(R.id.tvVideoPhotoTitle);
            downloadIv = rootView.findViewById(R.id.ivDownload);
            shareIv = rootView.findViewById(R.id.ivVideoShare);
            collectionIv = rootView.findViewById(R.id.ivVideoCollection);
            downloadRecordIv = rootView.findViewById(R.id.ivVideoDownloadRecord);
            dimMask = rootView.findViewById(R.id.dimMask);
            dimMaskBottom = rootView.findViewById(R.id.dimMaskBottom);
            brightnessTv = rootView.findViewById(R.id.brightnessTv);
            subtitleTv = rootView.findViewById(R.id.subtitleTv);
            controller = rootView.findViewById(R.id.videoController);
            silenceIv = rootView.findViewById(R.id.silenceIv);

            silenceIv.setOnClickListener(this);
            backIv.setOnClickListener(this);
            nightModeIv = rootView.findViewById(R.id.nightModeIv);
            nightModeIv.setOnClickListener(this);
            orientationIv = rootView.findViewById(R.id.orientationIv);
            orientationIv.setOnClickListener(this);
            floatingIv = rootView.findViewById(R.id.floatingIv);
            floatingIv.setOnClickListener(this);
            downloadIv.setOnClickListener(this);
            shareIv.setOnClickListener(this);
            collectionIv.setOnClickListener(this);
            downloadRecordIv.setOnClickListener(this);

            if (showDownloadRecord) {
                downloadRecordIv.setVisibility(View.VISIBLE);
            } else {
                downloadRecordIv.setVisibility(View.GONE);
            }

            // The loading dialog is created once and stays up until the player is prepared or
            // completes.
            if (loadingDialog == null) {
                loadingDialog = new Dialog(getContext(), R.style.video_loading_dialog_style);
                loadingDialog.setContentView(R.layout.dialog_video_loading);
                TextView loadingDes = loadingDialog.findViewById(R.id.tv_loading_des);
                loadingDes.setText(R.string.loading);

            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            // The speed dialog spans the full window width and offers four fixed rates from 0.5x
            // to 2.0x.
            speedDialog = new Dialog(getContext(), R.style.SpeedDialog);
            speedDialog.setContentView(R.layout.dialog_speed);
            WindowManager.LayoutParams attributes = speedDialog.getWindow().getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            speedDialog.getWindow().setAttributes(attributes);
            RecyclerView rvSpeed = speedDialog.findViewById(R.id.rvSpeed);
            ArrayList<SpeedItem> speedItems = new ArrayList<>();
            speedItems.add(new SpeedItem(0.5f, "0.5X"));
            speedItems.add(new SpeedItem(1.0f, "1.0X"));
            speedItems.add(new SpeedItem(1.5f, "1.5X"));
            speedItems.add(new SpeedItem(2.0f, "2.0X"));
            // The list starts with "1.0X" selected. A pick sets the prepared player's speed and
            // the controller label (before the player is prepared it sets neither), then closes
            // the dialog 500 ms later.
            SpeedListAdapter adapter = new SpeedListAdapter(speedItems, "1.0X");
            adapter.speedListener = (position, view) -> {
                SpeedItem item = speedItems.get(position);
                if (mediaPlayer != null) {
                    mediaPlayer.setSpeed(item.speed);
                    controller.speedTv.setText(item.label);
                }
                new Handler(Looper.getMainLooper()).postDelayed(() -> speedDialog.dismiss(), 500);
            };
            rvSpeed.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            rvSpeed.setAdapter(adapter);

        }
        return rootView;
    }

    /**
     * Handles event code 10002 only: when its "videoPath" matches the shown item, the collection
     * icon becomes visible and its selected state follows "isVideoCollect". A bundle for a
     * different path changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoEvent event) {
        if (event.code == 10002) {
            Bundle bundle = event.data;
            boolean isVideoCollect = bundle.getBoolean("isVideoCollect");
            String videoPath = bundle.getString("videoPath");

            String currentPath = videoData.getVideoPath();
            if (videoPath.equals(currentPath)) {
                collectionIv.setVisibility(View.VISIBLE);
                collectionIv.setSelected(isVideoCollect);
            }
        }
    }

    /**
     * Records what onResume needs: wasPaused, the last position, and then either pauses the player
     * or hands it to the background service.
     */
    @Override
    public void onPause() {
        super.onPause();
        synchronized (playerLock) {
            Log.e(TAG, "========》onPause");
            wasPaused = true;

            int currentPosition = videoView.getCurrentPosition();
            // A reading of 0 keeps the earlier seekPosition, so a player that has not moved yet
            // does not wipe a restored position.
            if (currentPosition > 0) {
                seekPosition = currentPosition;
            }

            // For non-local items the position is passed with PlaybackManager's current item to
            // td2.a.
            if (!isLocalFile) {
                VideoFileData videoData = getPlaybackManager().currentVideo;
                td2.a(getContext(), videoData, currentPosition);
            }
            Log.e(TAG, "onPause currentPosition: " + seekPosition);

            boolean backgroundPlay = backgroundPlayPreference.isEnabled();

            // The condition reduces to pausing whenever background play is off or the file is
            // local; only a non-local item with background play on starts MediaPlayerService.
            // Example: background play on, network item, so startPlaybackService runs.
            if (pauseOnStop && !backgroundPlay || !backgroundPlay || isLocalFile) {
                pauseForFocusLoss();
            } else {
                startPlaybackService();
            }
        }

    }

    /**
     * If MediaPlayerService.player is still set at this point, its position and playing state
     * replace this page's so a later preparePlayer uses them; controls then show for 5 seconds
     * when hidden.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (MediaPlayerService.player != null) {
            seekPosition = (int) MediaPlayerService.player.getCurrentPosition();
            controller.playing = MediaPlayerService.player.isPlaying();
            Log.e(TAG, "isPlay:" + controller.playing);
        }
        if (!controller.controlsShowing) {
            controller.show(5000);
        }

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            Log.e(TAG, "savedInstanceState is not null");
            // Nothing saves these keys, so missing values keep the position and play flag this
            // page already holds.
            seekPosition = savedInstanceState.getInt("seek", seekPosition);
            controller.playing = savedInstanceState.getBoolean("isPlay", controller.playing);
            videoView.seekTo(seekPosition);
        }
    }

    /**
     * Read by onPause and onStop; onStop pauses once and clears it when background play is off.
     */
    public boolean pauseOnStop;

    /**
     * Starts MediaPlayerService for background play and then hands it this page's player on a
     * worker thread. Local files pass a display title, the path and a ".third" flag as extras;
     * non-local items add only a ".positionInAlbum" extra of 0 when PlaybackManager holds -1.
     */
    public final void startPlaybackService() {
        Intent intent = new Intent(getContext(), MediaPlayerService.class);

        if (isLocalFile) {
            String videoTitle = videoPath;
            if (TextUtils.isEmpty(videoTitle)) {
                videoTitle = getString(R.string.app_name);
            } else {
                try {
                    // The title is the last path segment, URL-decoded as UTF-8:
                    // "/sdcard/Movies/My%20Clip.mp4" gives "My Clip.mp4". If decoding throws, the
                    // undecoded segment is kept; an empty path falls back to the app name.
                    int i = videoTitle.lastIndexOf(File.separator);
                    if (i != -1) {
                        videoTitle = videoTitle.substring(i + 1);
                    }
                    videoTitle = URLDecoder.decode(videoTitle, "utf-8");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString(".name", videoTitle);
            bundle.putString(".videoPath", videoPath);
            bundle.putBoolean(".third", true);
            intent.putExtras(bundle);
        } else {
            PlaybackManager playbackManager = getPlaybackManager();
            if (playbackManager.positionInAlbum == -1) {
                intent.putExtra(getContext().getPackageName() + ".positionInAlbum", 0);
            }
        }
        // Set before the service starts; while it stays set the PAUSE broadcast is ignored, and
        // onDestroy skips cancelling the scheduled job.
        MediaPlayerService.isRunning.set(true);
        getContext().startService(intent);

        try {
            new Thread(() -> {
                MediaPlayerService.setPlayer(videoView.mediaPlayer);
            }).start();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Pauses playback and gives up audio focus. If this page muted the music stream, it is unmuted
     * 500 ms later and resumeUnmute is set so onResume mutes it again; the mute applies to the
     * whole music stream, not only this player.
     */
    public final void pauseForFocusLoss() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        videoView.postDelayed(() -> {
            if (muted) {
                resumeUnmute = true;
                toggleMute();
            }
        }, 500L);
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        audioManager.abandonAudioFocus(focusListener);
    }

    /**
     * Set when pauseForFocusLoss unmutes the stream; onResume toggles mute back once and clears
     * it.
     */
    public boolean resumeUnmute;

    /**
     * Becomes true after the orientation button is used; the lock button then keeps the current
     * axis instead of returning to full sensor rotation.
     */
    public boolean manualOrientation;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE).edit().putBoolean("though_play", true).apply();

        // Must exist before onPause, onStop and onDestroy, each of which calls isEnabled() on it.
        backgroundPlayPreference = new BackgroundPlayPreference(getContext());
        // From here PlaybackManager reports item, title and next-request changes to this page.
        getPlaybackManager().listener = this;
        SharedPreferences pref = getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        brightness = pref.getFloat("brightness", 0.2f);
        nightMode = pref.getBoolean("night", false);
        nightModeIv.setImageLevel(nightMode ? 0 : 1);
        // Night mode forces 0.2; otherwise a saved level other than the 0.2 default is applied,
        // e.g. 0.55 sets the window to 0.55, while exactly 0.2 leaves the window on its current
        // level.
        WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        if (nightMode) {
            attributes.screenBrightness = 0.2f;
            getActivity().getWindow().setAttributes(attributes);
        } else if (brightness != 0.2f) {
            attributes.screenBrightness = brightness;
            getActivity().getWindow().setAttributes(attributes);
        }

        if (videoData != null) {
            Log.e(TAG, "--------" + videoData.toString());

            isLocalFile = false;
            videoPath = videoData.filePath;
            videoUri = videoData.uri;

            // Network paths (starting with "http") show download only; local paths containing
            // "/safe" show none of the three buttons; other local paths show share and post event
            // 10001 with the path, and the collection icon stays hidden unless onEvent gets a
            // 10002 event for that path.
            if (!TextUtils.isEmpty(videoPath) && videoPath.startsWith("http")) {
                // 网络视频
                downloadIv.setVisibility(View.VISIBLE);
                shareIv.setVisibility(View.GONE);
                collectionIv.setVisibility(View.GONE);
            } else {
                // 本地文件功能入口
                if (!TextUtils.isEmpty(videoPath) && videoPath.contains(File.separator + "safe")) {
                    downloadIv.setVisibility(View.GONE);
                    shareIv.setVisibility(View.GONE);
                    collectionIv.setVisibility(View.GONE);
                } else {
                    downloadIv.setVisibility(View.GONE);
                    shareIv.setVisibility(View.VISIBLE);
                    Bundle bundle = new Bundle();
                    bundle.putString("videoPath", videoData.getVideoPath());
                    EventBus.getDefault().post(new VideoEvent(10001, bundle));
                }
            }

            // Position or count of 0 hides the title; a single item with a non-empty title shows
            // that title; otherwise position 3 of 10 shows "3/10".
            if (itemPosition == 0 || itemCount == 0) {
                titleTv.setVisibility(View.GONE);
            } else {
                if (itemCount == 1 && videoData != null && !TextUtils.isEmpty(videoData.title)) {
                    titleTv.setText(videoData.title);
                } else {
                    titleTv.setText(itemPosition + "/" + itemCount);
                }
                titleTv.setVisibility(View.VISIBLE);
            }
            // Start position, skipped while pendingReset is set: if the service player is live, a
            // current item exists and this id matches the saved playing id, take the service
            // position; otherwise a match with the saved paused id uses "pause_position" (-1 means
            // none); an item without an id starts at 0.
            String playingIdString = getContext()
                .getSharedPreferences("Pref", Context.MODE_PRIVATE).getString("playing_video_id_string", "");
            if (!pendingReset) {
                if (!TextUtils.isEmpty(videoData.videoId)) {
                    if (MediaPlayerService.player != null && getPlaybackManager().currentVideo != null
                        && TextUtils.equals(videoData.videoId, playingIdString)) {
                        seekPosition = (int) MediaPlayerService.player.getCurrentPosition();
                    } else {
                        // 查找暂停的视频id
                        String videoId = videoData.videoId;
                        String pauseIdString = getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE)
                            .getString("pause_video_id_string", "");
                        if (!TextUtils.isEmpty(pauseIdString)
                            && !TextUtils.isEmpty(videoId)) {
                            if (TextUtils.equals(pauseIdString, videoId)) {
                                // 读取位置
                                int positionSp = (int) getContext()
                                    .getSharedPreferences("Pref", Context.MODE_PRIVATE).getLong(
                                        "pause_position", -1);
                                if (positionSp != -1) {
                                    seekPosition = positionSp;
                                }
                            }
                        }
                    }

                } else {
                    seekPosition = 0;
                }
            }
            // currentVideo must be set before preparePlayer, which reads path and uri for
            // non-local items from it.
            PlaybackManager instance = getPlaybackManager();
            instance.currentVideo = videoData;

            td2.a(instance.contextRef.get(), videoData);
        }

        // Clears MediaPlayerService's player reference off the main thread; startPlaybackService
        // sets it again when background play begins.
        new Thread(() -> {
            MediaPlayerService.setPlayer(null);

            Log.e(TAG, "player:release");
        }).start();

        controller.setSupportActionBar(topLayout);
        // to be hidden
        controller.addFadeView(silenceIv);
        controller.addFadeView(nightModeIv);
        controller.addFadeView(orientationIv);
        controller.addFadeView(floatingIv);
        controller.addFadeView(dimMask);
        controller.addFadeView(dimMaskBottom);
        // The full-screen button cycles the aspect ratio and toasts the text TimeFormatter.format
        // gives for the new value.
        controller.setmFullScreenListener(v -> {
            int aspectRatio = videoView.toggleAspectRatio();
            String text = TimeFormatter.format(getActivity(), aspectRatio);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        });

        // Previous/next are disabled for local files, and both listeners also return early for
        // them.
        controller.setEnablePreviousNextBtn(!isLocalFile);

        // Next stops the current item, then reads "key_loop_item": 2 plays a shuffled item, 0, 1,
        // 3 and 4 call playNext(true, ...) with the item's path, and any other value does nothing.
        controller.setmNextListener(v -> {
            if (isLocalFile) {
                return;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
                pausePlayback();
            }

            SharedPreferences prefs = getContext()
                .getSharedPreferences("Pref", Context.MODE_PRIVATE);
            int loopItem = prefs.getInt("key_loop_item", 0);
            switch (loopItem) {
                case 0:
                case 1:
                case 3:
                case 4:
                    getPlaybackManager().playNext(true, videoData.getVideoPath());
                    break;
                case 2:
                    getPlaybackManager().playShuffle();
                    break;
            }
        });

        // Mirrors next, but calls playPrevious with the videoPath field rather than videoData's
        // path.
        controller.setmPreviousListener(v -> {
            if (isLocalFile) {
                return;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
                pausePlayback();
            }

            SharedPreferences prefs = getContext()
                .getSharedPreferences("Pref", Context.MODE_PRIVATE);
            int loopItem = prefs.getInt("key_loop_item", 0);
            switch (loopItem) {
                case 0:
                case 1:
                case 3:
                case 4:
                    getPlaybackManager().playPrevious(videoPath);
                    break;
                case 2:
                    getPlaybackManager().playShuffle();
                    break;
            }
        });

        // Locking pins the current axis with sensor landscape or sensor portrait. Unlocking
        // returns to full sensor rotation unless the orientation button was used, in which case
        // the current axis stays pinned.
        controller.setmOnLockButtonListener(v -> {
            if (controller.locked) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                if (!manualOrientation) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }

            }
        });
        controller.setmSpeedListener(v -> {
            if (speedDialog != null) {
                if (!speedDialog.isShowing()) {
                    speedDialog.show();
                }
            }
        });

        subtitleTv.setVisibility(View.GONE);
        subtitleTv.setText("");

        videoView.setMediaController(controller);


        // Prepared: loading closes, wasPaused clears so a later preparePlayer without a pause
        // takes the fresh branch, controls show for 5 seconds, and the player is kept for the
        // speed picker.
        videoView.setOnPreparedListener(mp -> {
            Log.e(TAG, "setOnPreparedListener");
            dismissLoading();
            if (wasPaused) {
                wasPaused = false;
            }
            controller.show(5000);
            mediaPlayer = mp;
        });

        // Completion: a local file only shows as paused. Otherwise PlaybackFinishedEvent is posted
        // and the loop mode chooses what follows.
        videoView.setOnCompletionListener(iMediaPlayer -> {
            if (isLocalFile) {
                pausePlayback();
                return;
            }
            Log.e(TAG, "onCompletion");
            dismissLoading();
            EventBus.getDefault().post(new PlaybackFinishedEvent(getActivity()));
            // 播放模式
            SharedPreferences prefs = getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
            int loopItem = prefs.getInt("key_loop_item", 0);
            int option = prefs.getInt("key_item_timer", 0);
            // A "key_item_timer" value of 5 is consumed here: it is reset to 0 and this completion
            // is handled as loop mode 0, so playback stops.
            if (option == 5) {
                prefs.edit().putInt("key_item_timer", 0).apply();
                loopItem = 0;
            }
            // Mode 0 passes the end position with the current item to td2.a, lets the screen turn
            // off and stays paused; 1 and 4 call playNext with false and true; 2 shuffles; 3
            // replays PlaybackManager's current item; other values do nothing.
            switch (loopItem) {
                case 0:
                    VideoFileData current = PlaybackManager.getInstance(getContext()).currentVideo;
                    td2.a(getContext(), current, videoView.getCurrentPosition());
                    controller.setKeepScreenOn(false);
                    pausePlayback();
                    break;
                case 1:
                    getPlaybackManager().playNext(false, videoData.getVideoPath());
                    break;
                case 2:
                    getPlaybackManager().playShuffle();
                    break;
                case 3:
                    getPlaybackManager().play(getPlaybackManager().currentVideo);
                    break;
                case 4:
                    getPlaybackManager().playNext(true, videoData.getVideoPath());
                    break;
            }

        });
        videoView.setOnGestureMoveListener(this);

        // Runs after all listeners are set, so prepare and completion callbacks reach them.
        preparePlayer();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(getContext().getPackageName() + ".PAUSE");

        screenReceiver = new ScreenReceiver();
        getContext().registerReceiver(screenReceiver, intentFilter);
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // The gesture guide appears once: the flag is cleared before the dialog is shown, and a
        // tap on the guide closes it.
        boolean gesture = sharedPreferences.getBoolean("gesture", true);
        if (gesture) {
            sharedPreferences.edit().putBoolean("gesture", false).apply();

            View guide = View.inflate(getContext(), R.layout.dialog_gesture_guide_layout, null);
            AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.MyGuideDlg)
                .setView(guide).show();
            guide.setOnClickListener(v -> {
                dialog.dismiss();
            });
        }
    }

    /**
     * Only updates the controller: playing becomes false and controls stay on screen with an
     * Integer.MAX_VALUE timeout; callers pause the view themselves where needed.
     */
    public final void pausePlayback() {
        if (controller != null) {
            controller.playing = false;
            controller.show(Integer.MAX_VALUE);
        }
    }

    /**
     * Points the view at the source and applies the saved position and play state. For non-local
     * items the source comes from PlaybackManager.currentVideo, with the uri taking priority over
     * the path; with neither, it toasts an error and returns.
     */
    public final void preparePlayer() {

        if (!isLocalFile) {
            VideoFileData data = getPlaybackManager().currentVideo;
            if (data != null) {
                videoPath = data.filePath;
                videoUri = data.uri;
            } else {
                videoPath = null;
            }
        }

        if (videoUri != null) {
            videoView.setVideoURI(videoUri);
        } else if (videoPath != null) {
            videoView.setVideoPath(videoPath);
        } else {
            Log.e(TAG, "Null Data Source\n");
            Toast.makeText(getContext(), R.string.parse_file_path_error,
                Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e(TAG, "player:preparePlayer");

        // Resume branch: a still-playing view is paused and its position taken, then the view
        // seeks to seekPosition and plays or stays paused according to controller.playing.
        if (wasPaused) {
            if (videoView.isPlaying()) {
                videoView.pause();
                seekPosition = videoView.getCurrentPosition();
            }
            Log.e(TAG, "preparePlayer currentPosition: " + seekPosition);
            videoView.seekTo(seekPosition);

            if (!controller.playing) {
                videoView.pause();
            } else {
                videoView.start();
                videoView.setRender(2);
            }
        } else {
            // has seek position
            if (seekPosition != 0) {
                seekPosition += 100;
                videoView.seekTo(seekPosition);
            }

            if (!controller.playing) {
                videoView.pause();
            } else {
                videoView.start();
                videoView.setRender(2);
            }
        }
        Log.e(TAG, "isPlay" + controller.playing);
    }

    /**
     * Each call moves seekTarget one step chosen by drag speed and previews it; the player stays
     * paused until onGestureEnd applies the final position.
     */
    @Override
    public void onSeekGesture(boolean isLeft, float xVelocity) {
        Log.e(TAG, "isLeft:" + isLeft + " xVelocity:" + xVelocity);
        if (!controller.controlsShowing) {
            controller.show(Integer.MAX_VALUE);
        }
        // Another gesture owning the drag makes this call a no-op; free focus is claimed for seek.
        if (focusState.get() > 0 && focusState.get() != SEEK_FOCUS) {
            return;
        }
        if (focusState.get() == 0) {
            focusState.set(SEEK_FOCUS);
        }

        if (videoView.isPlaying()) {
            videoView.pause();
        }
        int duration = videoView.getDuration();
        if (seekTarget == 0) {
            seekTarget = videoView.getCurrentPosition();
        }
        int seekStep;
        // Step by speed: above 300 gives 4000 ms, 200 to 300 gives 3000, 100 up to 200 gives 2000,
        // below 100 gives 1000. Example: velocity -250 gives 3000 ms.
        float abs = Math.abs(xVelocity);
        if (abs > 300) {
            seekStep = 4000;
        } else if (abs >= 200) {
            seekStep = 3000;
        } else if (abs >= 100) {
            seekStep = 2000;
        } else {
            seekStep = 1000;
        }
        // The target is clamped to 0..duration; at 118000 of a 120000 duration, a 4000 step
        // forward stops at 120000.
        if (!isLeft) {
            seekTarget += seekStep;
            if (seekTarget > duration)
                seekTarget = duration;
        } else {
            seekTarget -= seekStep;
            if (seekTarget < 0)
                seekTarget = 0;
        }
        seekPosition = seekTarget;
        controller.post(() -> {
            try {
                videoView.seekTo(seekPosition);
                controller.playedTimeTv.setText(controller.formatTime(seekPosition));
                int progress;
                // Progress is in thousandths of the duration, computed in long so large positions
                // do not overflow: 30000 of 120000 gives 250. A zero duration gives 0.
                if (duration != 0) {
                    progress = (int) (seekTarget * 1000L / duration);
                } else {
                    progress = 0;
                }
                controller.seekBar.setProgress(progress);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void onTapGesture() {
    }

    /**
     * PlaybackManager switched items: a non-local page pauses, stores the new path and item, then
     * on the view's queue sets the path, starts, and marks the controller as playing. Only the
     * path is used here, not the uri.
     */
    @Override
    public void onVideoChanged(VideoFileData data) {
        if (isLocalFile) {
            return;
        }

        if (videoView.isPlaying()) {
            videoView.pause();
        }
        videoView.invalidate();

        videoPath = data.getVideoPath();
        videoData = data;
        try {
            videoView.post(() -> {
                synchronized (playerLock) {
                    videoView.setVideoPath(videoPath);
                    videoView.start();
                    videoView.setRender(2);
                    controller.playing = true;
                    controller.show(Integer.MAX_VALUE);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Network paths show download and hide share and collection; "/safe" paths hide all three;
        // other local paths, empty ones included, show share, post 10001 and return with the
        // collection icon left as it was.
        if (!TextUtils.isEmpty(videoPath) && videoPath.startsWith("http")) {
            // 网络视频
            downloadIv.setVisibility(View.VISIBLE);
        } else {
            // 本地文件功能入口
            if (TextUtils.isEmpty(videoPath) || !videoPath.contains(File.separator + "safe")) {
                downloadIv.setVisibility(View.GONE);
                shareIv.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putString("videoPath", data.getVideoPath());
                EventBus.getDefault().post(new VideoEvent(10001, bundle));
                return;
            }
            downloadIv.setVisibility(View.GONE);
        }
        shareIv.setVisibility(View.GONE);
        collectionIv.setVisibility(View.GONE);
    }

    /**
     * Applies only when the page shows a single item; other pages keep "position/count".
     */
    @Override
    public void onTitleChanged(String title) {
        if (itemCount == 1) {
            titleTv.setText(title);
        }
    }

    /**
     * After the focus check any mute is lifted first, then the music stream moves one system step
     * with the volume UI shown.
     */
    @Override
    public void onVolumeGesture(boolean increase) {
        if (focusState.get() > 0 && focusState.get() != VOLUME_FOCUS) {
            return;
        }
        if (focusState.get() == 0) {
            focusState.set(VOLUME_FOCUS);
        }
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().
                getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null)
                return;
        }
        if (muted) {
            muted = false;
            silenceIv.setImageLevel(0);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        if (increase) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Called by PlaybackManager; only marks the controller as paused.
     */
    @Override
    public void onNextRequested() {
        pausePlayback();
    }

    public TextView brightnessTv;

    /**
     * The percent label appears on the first call of a drag even when another gesture owns focus;
     * the level itself changes only under brightness focus.
     */
    @Override
    public void onBrightnessGesture(boolean increase) {
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        if (brightnessTv.getVisibility() == View.INVISIBLE) {
            int percent = (int) (attrs.screenBrightness * 100);
            String brightnessText = getString(R.string.brightness_hint) + percent + "%";
            brightnessTv.setText(brightnessText);
            brightnessTv.setVisibility(View.VISIBLE);
        }
        if (focusState.get() > 0 && focusState.get() != BRIGHTNESS_FOCUS) {
            return;
        }
        if (focusState.get() == 0) {
            focusState.set(BRIGHTNESS_FOCUS);
        }
        // FIRST cancel night mode
        if (nightMode) {
            nightMode = false;
            nightModeIv.setImageLevel(1);
        }
        // Steps of 0.05 clamped to 0..1; raising from 0.98 clamps to 1.0, shown as 100%.
        if (increase) {
            brightness += 0.05f;
            if (brightness > 1.0f)
                brightness = 1.0f;
        } else {
            brightness -= 0.05f;
            if (brightness < 0.0f)
                brightness = 0.0f;
        }
        attrs.screenBrightness = brightness;
        getActivity().getWindow().setAttributes(attrs);
        int percent = (int) (brightness * 100);
        String brightnessText = getString(R.string.brightness_hint) + percent + "%";
        brightnessTv.setText(brightnessText);
    }

    /**
     * Finishes whichever gesture held focus: seek applies the final position, restarts if the
     * controller was playing, resets seekTarget and shows controls for 5 seconds; brightness saves
     * the level, clears the saved night flag and hides the label. Volume needs no finishing step.
     * Focus is then released for the next drag.
     */
    @Override
    public void onGestureEnd() {
        // On drag done, do some jobs
        if (focusState.get() == SEEK_FOCUS) {
            videoView.seekTo(seekPosition);
            if (controller.playing) {
                videoView.start();
            }
            seekTarget = 0;
            controller.show(5000);
        } else if (focusState.get() == BRIGHTNESS_FOCUS) {
            SharedPreferences pref = getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
            pref.edit().putFloat("brightness", brightness).apply();
            pref.edit().putBoolean("night", false).apply();
            brightnessTv.setVisibility(View.INVISIBLE);

        }
        if (focusState.get() > 0)
            focusState.set(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Toggles the music stream mute and toasts the new state.
        if (id == R.id.silenceIv) {
            toggleMute();
            Toast.makeText(getContext(), muted ? R.string.sound_off : R.string.sound_on, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nightModeIv) {
            // Night mode pins the window at 0.2; leaving it returns to BRIGHTNESS_OVERRIDE_NONE.
            // The brightness field is reset to 0.2 both ways, and only entering night mode saves a
            // brightness.
            nightMode = !nightMode;
            // 0: night, 1: normal
            nightModeIv.setImageLevel(nightMode ? 0 : 1);
            WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
            brightness = 0.2f;
            attributes.screenBrightness = nightMode ? 0.2f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getActivity().getWindow().setAttributes(attributes);

            SharedPreferences sharedPreferences = getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
            if (nightMode) {
                sharedPreferences.edit().putFloat("brightness", attributes.screenBrightness).apply();
            }
            sharedPreferences.edit().putBoolean("night", nightMode).apply();


            Toast.makeText(getContext(), nightMode ? R.string.night_mode : R.string.normal_mode, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.orientationIv) {
            // Swaps to the other axis with sensor orientation and marks the choice as manual for
            // the lock button.
            manualOrientation = true;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

        } else if (id == R.id.ivVideoPhotoBack) {
            if (getActivity() == null) {
                return;
            }
            getActivity().finish();

        } else if (id == R.id.ivDownload) {
            if (getActivity() == null) {
                return;
            }
            // The host must be VideoPhotoActivity; any other host makes this cast throw.
            VideoPhotoActivity videoPhotoActivity = (VideoPhotoActivity) getActivity();
            videoPhotoActivity.postDownloadEvent();

        } else if (id == R.id.ivVideoShare) {
            if (getActivity() == null) {
                return;
            }
            // Shares by uri when the item has one, otherwise by file path.
            if (videoUri != null) {
                ShareHelper.shareUri(getActivity(), videoUri, "video/*", "share");
            } else {
                ShareHelper.shareFile(getActivity(), videoPath, "share");
            }

        } else if (id == R.id.ivVideoDownloadRecord) {
            if (getActivity() == null) {
                return;
            }
            EventBus.getDefault().post(new DownloadRecordEvent());

        } else if (id == R.id.ivVideoCollection) {
            // Asks for the opposite of the current selection through event 10003; this handler
            // leaves the icon alone, and onEvent updates it when a 10002 event arrives.
            boolean isCollection = collectionIv.isSelected();
            if (isCollection) {
                Bundle bundle = new Bundle();
                bundle.putString("videoPath", videoData.getVideoPath());
                bundle.putBoolean("setCollect", false);
                EventBus.getDefault().post(new VideoEvent(10003, bundle));
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("videoPath", videoData.getVideoPath());
                bundle.putBoolean("setCollect", true);
                EventBus.getDefault().post(new VideoEvent(10003, bundle));
            }
        } else if (id == R.id.floatingIv) {
            // Event 10005 is posted before any check. Without overlay permission, API 23 and up
            // open the overlay settings page and the page stays open; with it, the floating
            // service starts with the item's path, name and current position and the activity
            // finishes.
            EventBus.getDefault().post(new VideoEvent(10005, null));
            if (getActivity() == null) {
                return;
            }
            if (!OverlayPermissions.hasPermission(getActivity())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri
                        .parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, 0);
                }
                return;

            } else {
                FloatingVideoData floatingData = new FloatingVideoData();
                floatingData.path = videoData.getVideoPath();
                floatingData.setName(videoData.displayName);
                floatingData.position = videoView.getCurrentPosition();
                FloatingService.start(getActivity(), floatingData);
            }
            getActivity().finish();
        }
    }

    /**
     * Derives muted from the music stream: volume 0 counts as muted, and on API 23 and up so does
     * the stream's mute flag; the icon follows with level 1 for muted. It then requests transient
     * audio focus with focusListener.
     */
    public final void syncVolumeState() {
        AudioManager manager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (manager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            muted = true;
        } else {
            muted = false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (muted || manager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                muted = true;
            } else {
                muted = false;
            }
        }
        silenceIv.setImageLevel(muted ? 1 : 0);

        manager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

    }

    /**
     * With background play off, the player is stopped and released on a worker thread; with it on,
     * the player is left in place.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        Log.e(TAG, "========》onDestroy");

        boolean backgroundPlay = backgroundPlayPreference.isEnabled();

        if (!backgroundPlay) {
            new Thread(() -> {
                try {

                    if (videoView != null) {
                        videoView.stopPlayback();
                    }
                    if (videoView != null) {
                        videoView.release(true);
                    }
                    if (videoView != null) {
                        MediaPlayerService.setPlayer(null);
                    }
                    IjkMediaPlayer.native_profileEnd();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }).start();
        }
        // Pairs with the registerReceiver call in onViewCreated.
        getContext().unregisterReceiver(screenReceiver);

        // When the service is not running, job 22019 is cancelled and "key_item_timer" is reset to
        // 0.
        if (!MediaPlayerService.isRunning.get()) {
            JobScheduler jobScheduler = (JobScheduler) getContext()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(22019);
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
            sharedPreferences.edit().putInt("key_item_timer", 0).apply();
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pauseOnStop && !backgroundPlayPreference.isEnabled()) {
            pauseOnStop = false;
            videoView.pause();
        }
        Log.e(this.TAG, "========》onStop");
    }

    /**
     * Stops the background service, re-reads mute state and requests focus again; after a pause it
     * prepares the player again and restores a mute that pauseForFocusLoss lifted.
     */
    @Override
    public void onResume() {
        super.onResume();
        synchronized (playerLock) {
            Log.e(this.TAG, "========》onResume");

            MediaPlayerService.stop(getContext());

            syncVolumeState();
            if (wasPaused) {
                if (pendingReset) {
                    pendingReset = false;
                }

                preparePlayer();
                if (resumeUnmute) {
                    resumeUnmute = false;
                    toggleMute();
                }
            }
        }
    }

    /**
     * Flips muted, the icon (1 muted, 0 sound) and the music stream mute together; does nothing
     * when no context is attached.
     */
    public final void toggleMute() {
        if (getContext() != null) {
            AudioManager audioManager = (AudioManager) getContext()
                .getSystemService(Context.AUDIO_SERVICE);
            muted = !muted;
            silenceIv.setImageLevel(muted ? 1 : 0);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);

        }
    }

    /**
     * When set, onViewCreated keeps seekPosition instead of looking up a saved position; onResume
     * clears it after a pause.
     */
    public boolean pendingReset;

    /**
     * Looked up through PlaybackManager.getInstance with this page's context on every call.
     */
    public final PlaybackManager getPlaybackManager() {
        return PlaybackManager.getInstance(getContext());
    }

    /**
     * Closes the loading dialog only while the host activity is neither finishing nor destroyed.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (!getActivity().isDestroyed() && !getActivity().isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
