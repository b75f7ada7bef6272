/*
 * Plays a video full screen through IjkVideoView, choosing its source in onCreate from the
 * launching intent: a library item with a playlist position, a safe-box file, a notification
 * hand-off, or a VIEW or SEND intent from another app. setupToolbar runs bindControls and
 * setupVideoView, and preparePlayer then hands the path or stream URI to the view. A shared
 * PlaybackManager holds the playlist and calls back through openUrl, showTitle and onPlayEnd,
 * while gesture callbacks drive brightness, volume and seeking. onPause stores the position in
 * seekPosition and sets needsResume for onResume, or passes playback to MediaPlayerService when
 * background play is on. Settings live in the "Pref" preferences.
 */
package com.ixrebex.xvideoplayer.player;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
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
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixrebex.xvideoplayer.MainActivity;
import com.ixrebex.xvideoplayer.MyApplication;
import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.VideoFileData;
import com.ixrebex.xvideoplayer.activity.BaseActivity;
import com.ixrebex.xvideoplayer.analytics.EventTracker;
import com.ixrebex.xvideoplayer.event.InterstitialClosedEvent;
import com.ixrebex.xvideoplayer.event.SubtitleSwitchEvent;
import com.ixrebex.xvideoplayer.safebox.model.SafeBoxItem;
import com.ixrebex.xvideoplayer.safebox.util.SafeBoxFiles;
import com.ixrebex.xvideoplayer.util.FileDeleter;
import com.ixrebex.xvideoplayer.util.FileUtils;
import com.ixrebex.xvideoplayer.util.LogUtil;
import com.ixrebex.xvideoplayer.util.PackageLauncher;
import com.ixrebex.xvideoplayer.util.PrefStore;
import com.ixrebex.xvideoplayer.util.StatisticsHelper;
import com.ixrebex.xvideoplayer.util.UserPrefs;
import com.ixrebex.xvideoplayer.services.MediaPlayerService;
import com.ixrebex.xvideoplayer.services.TimerJobService;
import com.ixrebex.xvideoplayer.settings.PlayerSettings;
import com.ixrebex.xvideoplayer.widget.media.AspectRatioFormatter;
import com.ixrebex.xvideoplayer.widget.media.IjkVideoView;
import com.github.dnbn.submerge.api.parser.ParserFactory;
import com.github.dnbn.submerge.api.subtitle.common.TimedLine;
import com.github.dnbn.submerge.api.subtitle.common.TimedTextFile;

import logging.android.util.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements PlaybackListener so the playlist manager can switch files and titles here, and
 * OnGestureMoveListener so swipes on the video view arrive as adjustBrightness, adjustVolume,
 * seekByGesture and onGestureEnd.
 */
public class VideoPlayerActivity extends BaseActivity implements PlaybackManager.PlaybackListener, IjkVideoView.OnGestureMoveListener {
    /**
     * Also used as the label for most analytics events sent from this screen.
     */
    public static final String TAG;
    /**
     * Read from the extra keyed by the package name plus "isFromNotification" (no dot, unlike the
     * other extras); when true, onCreate copies position and play state from the service player,
     * and onResume clears it.
     */
    private boolean fromNotification;
    /**
     * True for sources from other apps (VIEW or SEND) or a notification carrying ".third"; it
     * disables previous/next, hides the audio and repeat menu items, stops completion from
     * advancing, and keeps preparePlayer from replacing videoPath with the playlist's current
     * file.
     */
    private boolean thirdParty;
    /**
     * EXTRA_STREAM of a SEND intent; preparePlayer plays it only when videoPath is null.
     */
    private Uri streamUri;
    private boolean backPressed;
    /**
     * Tracks the current orientation so the back key in landscape turns back to portrait instead
     * of leaving the screen.
     */
    private boolean landscape;
    /**
     * File path or URI string handed to the view; for library playback preparePlayer overwrites it
     * with the playlist manager's current file, and openUrl replaces it on track changes.
     */
    private String videoPath;
    private PlayerSettings playerSettings;
    /**
     * Set by onPause; onResume re-prepares only when it is set, so the first onResume after
     * onCreate does not prepare a second time after setupVideoView already did.
     */
    private boolean needsResume;
    /**
     * Set when the share item is picked; onStop then pauses the view and clears it if background
     * play is off.
     */
    private boolean sharing;
    private boolean muted = false;
    /**
     * Set when pauseAndHoldFocus unmutes the music stream on the way out, so onResume mutes it
     * again.
     */
    private boolean resumeMuted;
    /**
     * Position in milliseconds to seek to on the next prepare; filled from the service player,
     * saved pause position, instance state, onPause or a seek gesture.
     */
    private int seekPosition;
    /**
     * Window brightness from 0.0 to 1.0 that the brightness gesture steps from, loaded from
     * "brightness" with a default of 0.2.
     */
    private float brightness;

    private boolean nightMode;
    private AudioManager audioManager;
    /**
     * Running target in milliseconds during one seek gesture; 0 means the next step starts from
     * the view's current position, and onGestureEnd resets it to 0.
     */
    private int seekTarget;
    /**
     * Serialises onResume, onPause and the runnable openUrl posts, since all three change the
     * view's source or play state.
     */
    private final Object lock = new Object();
    /**
     * Which kind of gesture owns the current swipe: 0 none, 1 brightness, 2 volume, 3 seek. The
     * first callback of a swipe claims it, the other kinds return early until onGestureEnd sets it
     * back to 0.
     */
    private final AtomicInteger gestureMode = new AtomicInteger(0);
    /**
     * Set once the orientation button is used and not cleared; the lock-button listener then keeps
     * the sensor limited to the current orientation on unlock instead of letting it rotate freely.
     */
    private boolean orientationLocked;
    private ScreenStateReceiver screenReceiver;
    /**
     * Selected index in timer_string_array, kept in step with "key_item_timer".
     */
    private int timerIndex;
    /**
     * Selected index in loop_mode, kept in step with "key_loop_item".
     */
    private int loopIndex;
    private float playbackSpeed = 1.0f;
    /**
     * Index into the speed list: 0 is 0.5x, 1 is 1.0x, 2 is 1.5x, 3 is 2.0x, so the default 1
     * matches playbackSpeed 1.0.
     */
    private int speedIndex = 1;
    /**
     * Pending delayed subtitle parse; disposing it before the delay ends stops parseSubtitleFile
     * from running.
     */
    private Disposable subtitleDisposable;
    /**
     * Playlist index from ".positionInAlbum", -1 when the extra is missing; startBackgroundService
     * passes it on when the manager has no index.
     */
    private int albumPosition;
    private SafeBoxItem safeBoxFile;
    /**
     * onStop and onDestroy call encryptFile only while this is false and then set it; onResume
     * calls encryptFile only while it is true and then clears it, so the calls alternate across
     * each stop and resume.
     */
    private boolean safeBoxLocked = false;

    /**
     * Same object as this activity, stored in onCreate; used where a Context is needed inside
     * click handlers and a background-thread toast.
     */
    Context context2;

    /**
     * Holds the play state (its playing flag), the parsed subtitle lines and the time and progress
     * views that seek gestures update.
     */
    @BindView(R.id.videoController)
    VideoController mMediaController;
    @BindView(R.id.video_view)
    IjkVideoView mVideoView;
    @BindView(R.id.silenceIv)
    ImageView mSilenceIv;
    @BindView(R.id.nightModeIv)
    ImageView mNightModeIv;

    @BindView(R.id.orientationIv)
    ImageView mOrientationIv;
    /**
     * This and the surrounding icons and masks are handed to the controller through addControlView
     * in bindControls.
     */
    @BindView(R.id.dimMask)
    ImageView mDimMask;

    @BindView(R.id.openCast)
    ImageView openCast;
    @BindView(R.id.openVideoShow)
    ImageView openVideoShow;

    @BindView(R.id.dimMaskBottom)
    ImageView mDimMaskBottom;
    @BindView(R.id.brightnessTv)
    TextView mBrightnessTv;

    /**
     * Starts hidden and empty; the controller's subtitle listener shows it when a line arrives.
     */
    @BindView(R.id.subtitleTv)
    TextView mSubtitleTv;

    @BindView(R.id.toolBar)
    Toolbar mToolBar;

    static {
        // Native player libraries are loaded once per class load, before any instance can create a
        // player; native_profileBegin here is paired with native_profileEnd in onDestroy's release
        // thread.
        TAG = "VideoPlayerActivity";
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    /**
     * Set in the prepared listener; the speed dialog and onPrepareOptionsMenu read it, so speed
     * choices made before the first prepare are ignored.
     */
    IMediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screens whose short side is at most 480 and long side at most 800 get a separate layout;
        // a 480x854 screen fails the long-side test and gets the normal one.
        if (MyApplication.shortSide <= 480 && MyApplication.longSide <= 800) {
            setContentView(R.layout.activity_video_player_480_800);
        } else {
            setContentView(R.layout.activity_video_playe);
        }

        // Binding must come before loadBrightness and setupToolbar, which use the bound views.
        ButterKnife.bind(this);
        context2 = this;
        // Registers for SubtitleSwitchEvent and InterstitialClosedEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        SharedPreferences sharedPreferences = getSharedPreferences("Pref", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("though_play", true).apply();


        Logger.log("========》onCreate");
        Intent fromNoti = getIntent();
        fromNotification = fromNoti.getBooleanExtra(getPackageName() + "isFromNotification", false);
        // With a live service player and a notification launch, this view continues from the
        // service's position and play state instead of starting over.
        if (MediaPlayerService.getPlayer() != null && fromNotification) {
            seekPosition = (int) MediaPlayerService.getPlayer().getCurrentPosition();
            mMediaController.playing = MediaPlayerService.getPlayer().isPlaying();
            Logger.log("isPlay:" + mMediaController.playing);
        }

        StatisticsHelper.reportEvent("EXPORT_SUCCESS");
        playerSettings = new PlayerSettings(this);
        // The manager is a process-wide singleton, so registering here makes this activity the
        // target of its openUrl, showTitle and onPlayEnd callbacks.
        getPlayerManager().setListener(this);
        loadBrightness();
        long currentPlayingId = -1;
        if (getIntent().hasExtra(getPackageName() + ".videoData")) {
            // play video on local storage
            thirdParty = false;
            Intent intent = getIntent();
            VideoFileData videoFileData = intent.getParcelableExtra(getPackageName() + ".videoData");
            albumPosition = intent.getIntExtra(getPackageName() + ".positionInAlbum", -1);
            videoPath = videoFileData.path;
            setTitle(videoFileData.name == null ? " " : videoFileData.name);
            EventTracker.getInstance(this).logEvent("OPEN_PLAYER", "FROM LIST");
            SharedPreferences sp = getSharedPreferences("Pref", MODE_PRIVATE);
            currentPlayingId = sp.getLong("playing_video_id", -1);
            // A notification launch leaves the playlist index as the service left it.
            if (!fromNotification) {
                getPlayerManager().setCurrentIndex(albumPosition);
                Logger.log("currentIndex:" + albumPosition);
                // Only when the service still has a player, the manager has a current file, and
                // this item's id equals the saved "playing_video_id" does it resume from the
                // service; otherwise the saved pause position is tried.
                if (MediaPlayerService.getPlayer() != null && getPlayerManager().getCurrentFile() != null && videoFileData.videoId == currentPlayingId) {
                    // restore position
                    seekPosition = (int) MediaPlayerService.getPlayer().getCurrentPosition();
                } else {
                    restoreSeekPosition(videoFileData.videoId);
                }
            }
            // Set after the index so that preparePlayer, which reads getCurrentFile, plays this
            // item.
            getPlayerManager().setCurrentFile(videoFileData);
        } else if (getIntent().hasExtra("encryFile")) {
            // play safe box video
            safeBoxFile = (SafeBoxItem) getIntent().getSerializableExtra("encryFile");
            // Leaves thirdParty false and sets no title; preparePlayer keeps this path because
            // safeBoxFile is non-null.
            videoPath = safeBoxFile.getSafeBoxPath();
        } else if (fromNotification) {
            // play video from notification
            EventTracker.getInstance(this).logEvent("OPEN_PLAYER", "FROM NOTIFICATION");
            Intent intent = getIntent();
            videoPath = intent.getStringExtra(getPackageName() + ".videoPath");
            final String name = intent.getStringExtra(getPackageName() + ".name");
            thirdParty = intent.getBooleanExtra(getPackageName() + ".third", false);
            setTitle(name == null ? " " : name);
        } else {
            // play video from external app
            Intent intent = getIntent();
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                EventTracker.getInstance(this).logEvent("OPEN_PLAYER", "FROM OUTER");
                if (action.equals(Intent.ACTION_VIEW)) {
                    Logger.log("intent:" + intent);
                    Uri uri = intent.getData();
                    videoPath = intent.getDataString();
                    if (!new File(videoPath).exists()) {
                        if (uri != null) {
                            videoPath = uri.getPath();
                        }

                    }
                    if (!new File(videoPath).exists()) {
                        videoPath = FileDeleter.getPathFromUri(this, uri);
                        if (videoPath == null) {
                            if (uri.toString().contains("file://")) {
                                videoPath = uri.getPath();
                            } else if (uri.toString().contains("content://")) {
                                videoPath = uri.getPath();
                                if (videoPath != null) {
                                    videoPath = FileDeleter.getPathFromContentUri(this, uri);
                                }
                            }
                        }
                    }
                    // Content URIs take the title from the DISPLAY_NAME column; other schemes, and
                    // any failure of that query, fall back to the decoded last path segment.
                    if (uri != null) {
                        try {
                            if (uri.getScheme().startsWith("content")) {
                                String fileName = FileUtils.queryStringColumn(getContentResolver(),
                                        uri, MediaStore.MediaColumns.DISPLAY_NAME);
                                setTitle(fileName);
                            } else {
                                setTitle(getFileName(videoPath));
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            setTitle(getFileName(videoPath));
                        }
                    } else {
                        setTitle(getFileName(videoPath));
                    }
                    thirdParty = true;
                } else if (action.equals(Intent.ACTION_SEND)) {
                    streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (streamUri != null) {
                        // The "media" authority is the MediaStore provider: the title comes from
                        // its display name, and videoPath stays unset so the stream URI is played.
                        if ("media".equals(streamUri.getAuthority())) {
                            try {
                                String fileName = FileUtils.queryStringColumn(getContentResolver(),
                                        streamUri, MediaStore.MediaColumns.DISPLAY_NAME);
                                setTitle(fileName);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                setTitle(getFileName(streamUri.getPath()));
                            }
                        } else if (!TextUtils.isEmpty(streamUri.getAuthority()) && streamUri.getAuthority().endsWith(".fileprovider")) {
                            setTitle(getFileName(streamUri.getPath()));
                            videoPath = FileDeleter.getPathFromUri(this, streamUri);
                            if (videoPath == null) {
                                if (streamUri.toString().contains("file://")) {
                                    videoPath = streamUri.getPath();
                                } else if (streamUri.toString().contains("content://")) {
                                    videoPath = streamUri.getPath();
                                    if (videoPath != null) {
                                        videoPath = FileDeleter.getPathFromContentUri(this, streamUri);
                                    }
                                }
                            }
                            // A resolved path that does not exist is dropped, so the stream
                            // URI plays instead.
                            if (videoPath != null && !new File(videoPath).exists()) {
                                videoPath = null;
                            }
                        } else {
                            // Any other authority plays the stream URI directly under the app name
                            // as title.
                            setTitle(getString(R.string.app_name));
                        }
                    }
                    // A sent stream is an outside file like a viewed one: no playlist.
                    thirdParty = true;
                    // Below Ice Cream Sandwich only android.resource URIs are accepted; content
                    // and unknown schemes close the screen before any view setup.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        String scheme = streamUri.getScheme();
                        if (TextUtils.isEmpty(scheme)) {
                            Logger.log("Null unknown scheme\n");
                            finish();
                            return;
                        }
                        switch (scheme) {
                            case ContentResolver.SCHEME_ANDROID_RESOURCE:
                                videoPath = streamUri.getPath();
                                thirdParty = true;
                                break;
                            case ContentResolver.SCHEME_CONTENT:
                                Logger.log("Can not resolve content below Android-ICS\n");
                                finish();
                                return;
                            default:
                                Logger.log("Unknown scheme " + scheme + "\n");
                                finish();
                                return;
                        }
                    }
                }
            }
        }

        // Drops the service's static player reference on a worker thread; the position and play
        // state above were copied from it first, which is why this comes after them.
        new Thread(() -> {
            // clear the lastest player
            MediaPlayerService.setPlayer(null);
            Logger.log("player:release");
        }).start();

        // setupToolbar also binds controls and prepares the player, so it has to run after every
        // source field above is filled in.
        setupToolbar(savedInstanceState);
        registerScreenReceiver();
        showGestureGuide();
    }


    /**
     * The receiver reacts to the app-specific PAUSE action; the screen on, off and user-present
     * actions are only logged. onDestroy unregisters it.
     */
    private void registerScreenReceiver() {
        // screen receiver
        // screen off, user present
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(getPackageName() + ".PAUSE");
        screenReceiver = new ScreenStateReceiver();
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Uses the saved pause position only for the same video: with playingId 42, "pause_video_id"
     * 42 and "pause_position" 93000, seekPosition becomes 93000; if either id is -1 or they
     * differ, seekPosition is left as it was.
     */
    private void restoreSeekPosition(long playingId) {
        SharedPreferences sharedPreferences = getSharedPreferences("Pref", MODE_PRIVATE);
        long pauseId = sharedPreferences.getLong("pause_video_id", -1);

        if (playingId != -1 && pauseId != -1 && playingId == pauseId) {
            int lastPosition = (int) sharedPreferences.getLong("pause_position", -1);
            if (lastPosition != -1) {
                seekPosition = lastPosition;
            }
        }
    }

    /**
     * Shows the gesture guide on first use only; the flag is written false before the dialog
     * appears, and a tap anywhere on it dismisses it.
     */
    private void showGestureGuide() {
        SharedPreferences sp = getSharedPreferences("Pref", MODE_PRIVATE);
        boolean openGuide = sp.getBoolean("gesture", true);
        if (openGuide) {
            sp.edit().putBoolean("gesture", false).apply();
            View root = View.inflate(this, R.layout.dialog_gesture_guide_layout, null);
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyGuideDlg)
                    .setView(root)
                    .show();

            root.setOnClickListener(v -> dialog.dismiss());
        }
    }

    /**
     * Passes the application context, so this call hands the singleton no reference to the
     * activity.
     */
    private PlaybackManager getPlayerManager() {
        return PlaybackManager.getInstance(getApplicationContext());
    }

    /**
     * Runs after the hardware volume keys: it clears any stream mute, then treats a volume of 0 as
     * muted and sets the icon level (1 muted, 0 sound).
     */
    private void syncVolumeState() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        muted = volume == 0;
        mSilenceIv.setImageLevel(muted ? 1 : 0);
        EventTracker.getInstance(this).logEvent("PLAYER_SCREEN_CHANGE_VOLUME",
                VideoController.class.getSimpleName());
    }

    /**
     * Night mode forces the window to 0.2. Otherwise a saved value of exactly the 0.2 default
     * returns before setAttributes, leaving the system brightness; any other saved value, such as
     * 0.65, is applied to the window.
     */
    private void loadBrightness() {
        SharedPreferences sp = getSharedPreferences("Pref", MODE_PRIVATE);
        brightness = sp.getFloat("brightness", 0.2f);
        nightMode = sp.getBoolean("night", false);
        mNightModeIv.setImageLevel(nightMode ? 0 : 1);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (nightMode) {
            lp.screenBrightness = 0.2f;
        } else {
            if (brightness == 0.2f) {
                return;
            }
            lp.screenBrightness = brightness;
        }
        getWindow().setAttributes(lp);
    }

    /**
     * findViewById returns the same toolbar as mToolBar; the call chain here is toolbar, then
     * controls, then video view and prepare.
     */
    private void setupToolbar(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        bindControls(ab);
        setupVideoView(savedInstanceState);
    }

    /**
     * Wires the controller to the action bar and the overlay icons, and sets up next, previous,
     * lock and subtitle callbacks.
     */
    private void bindControls(ActionBar ab) {
        mMediaController.setSupportActionBar(ab);
        mMediaController.addControlView(mSilenceIv);
        mMediaController.addControlView(mNightModeIv);
        mMediaController.addControlView(mOrientationIv);
        mMediaController.addControlView(mDimMask);
        mMediaController.addControlView(openCast);
        mMediaController.addControlView(openVideoShow);
        mMediaController.addControlView(mDimMaskBottom);

        mMediaController.setmFullScreenListener(view -> toggleFullScreen());

        // Previous and next stay disabled for outside sources, which have no playlist.
        mMediaController.setEnablePreviousNextBtn(!thirdParty);

        // set the previous button listener and next button listener
        mMediaController.setmNextListener(view -> {
            if (thirdParty) {
                return;
            }
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                pausePlayer();
            }

            SharedPreferences sharedPreferences = getSharedPreferences("Pref", MODE_PRIVATE);
            int loopItem = sharedPreferences.getInt("key_loop_item", 0);
            switch (loopItem) {
                case 0:
                case 1:
                case 3:
                case 4:
                    getPlayerManager().playNext(true);
                    break;
                case 2:
                    getPlayerManager().playRandom();
                    break;
                default:
                    break;
            }
        });


        // Same as next: pause, then shuffle picks a random item and every other mode steps back
        // one item.
        mMediaController.setmPreviousListener(view -> {
            if (thirdParty) {
                return;
            }

            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                pausePlayer();
            }
            SharedPreferences sharedPreferences = getSharedPreferences("Pref", MODE_PRIVATE);
            int loopItem = sharedPreferences.getInt("key_loop_item", 0);
            switch (loopItem) {
                case 0:
                case 1:
                case 3:
                case 4:
                    getPlayerManager().playPrevious();
                    break;
                case 2:
                    getPlayerManager().playRandom();
                    break;
                default:
                    break;

            }
        });

        // Locking pins the sensor to the current orientation. Unlocking keeps that pin if the
        // orientation button was ever used, otherwise lets the sensor rotate freely.
        mMediaController.setmOnLockButtonListener(v -> {
            if (mMediaController.isLocked()) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                if (orientationLocked) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });

        mSubtitleTv.setVisibility(View.GONE);
        mSubtitleTv.setText("");
        // Updates go through runOnUiThread so the view is touched on the main thread whatever
        // thread the controller calls from.
        mMediaController.setSubtitleListener(subtitle -> {
            if (mSubtitleTv != null) {
                runOnUiThread(() -> {
                    if (mSubtitleTv.getVisibility() == View.GONE
                            || mSubtitleTv.getVisibility() == View.INVISIBLE) {
                        mSubtitleTv.setVisibility(View.VISIBLE);
                    }
                    CharSequence previous = mSubtitleTv.getText();
                    // An empty line clears a line that is showing, but when both the new and
                    // previous text are empty nothing is set. Text goes through Html.fromHtml so
                    // tags in subtitle lines are rendered.
                    if (!TextUtils.isEmpty(subtitle) || !TextUtils.isEmpty(previous)) {
                        mSubtitleTv.setText(Html.fromHtml(subtitle));
                    }
                });
            }
        });
    }

    /**
     * Runs on every onResume: on Android M and later a stream mute also counts as muted, even at
     * non-zero volume. Transient audio focus is requested with a listener that only logs changes.
     */
    private void syncAudioState() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        muted = am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            muted = muted || am.isStreamMute(AudioManager.STREAM_MUSIC);
        }
        mSilenceIv.setImageLevel(muted ? 1 : 0);
        am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                Logger.log("focusChange: " + focusChange);
            }
        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }


    /**
     * Attaches the listeners before preparePlayer sets a source, so the prepared and completion
     * callbacks are in place for the first file.
     */
    private void setupVideoView(Bundle savedInstanceState) {
        mVideoView.setMediaController(mMediaController);
        // On each prepare the controls show for 5 seconds, the player is kept for speed changes,
        // and subtitles are parsed again or cleared according to the saved switch.
        mVideoView.setOnPreparedListener(mp -> {
            Logger.log("setOnPreparedListener");
            if (needsResume) {
                needsResume = false;
            }
            mMediaController.show(5000);
            mediaPlayer = mp;

            if (PrefStore.isSubtitleOpen(VideoPlayerActivity.this)) {
                mSubtitleTv.setText("");
                startSubtitleParse();
            }else {
                clearSubtitle();
            }
        });
        setupCompletionListener();
        mVideoView.setOnGestureMoveListener(this);
        preparePlayer();
    }

    /**
     * On completion, outside sources just pause. Library files update the play count, handle the
     * sleep timer, then follow the loop mode.
     */
    private void setupCompletionListener() {
        mVideoView.setOnCompletionListener(mp -> {
            mMediaController.clearSubtitles();
            if (thirdParty) {
                pausePlayer();
                return;
            }

            int times = UserPrefs.getPlayTimes(this);
            LogUtil.error(TAG, "PlayTimes:" + times);

            // An interstitial shows when the count before this completion is even and non-zero:
            // counts 0, 1, 3 show nothing, counts 2 and 4 show one; the count is then raised by
            // one.
            if (times != 0 && times % 2 == 0) {
                showInterstitialAd();
            }
            UserPrefs.setPlayTimes(this, (times + 1));

            Logger.log("onCompletion");
            SharedPreferences sharedPreferences = getSharedPreferences("Pref", MODE_PRIVATE);
            int loopItem = sharedPreferences.getInt("key_loop_item", 0);
            int itemTimer = sharedPreferences.getInt("key_item_timer", 0);
            // Timer index 5 schedules no job in showTimerDialog; it is handled here by resetting
            // the timer to 0 and treating this completion as loop mode off, so playback stops
            // after the current video.
            if (itemTimer == 5) {
                sharedPreferences.edit().putInt("key_item_timer", 0).apply();
                loopItem = 0;
            }

            switch (loopItem) {
                case 0:// off
                    // Saves the end position and lets the screen turn off before showing the
                    // paused state.
                    PrefStore.savePausePosition(this, mVideoView.getCurrentPosition());
                    mMediaController.setKeepScreenOn(false);
                    pausePlayer();
                    break;
                case 1:// normal
                    getPlayerManager().playNext(false);
                    break;
                case 2:// shuffle
                    getPlayerManager().playRandom();
                    break;
                case 3:// repeat single
                    getPlayerManager().playFile(getPlayerManager().getCurrentFile());
                    break;
                case 4:// repeat
                    getPlayerManager().playNext(true);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Only updates the controller's state and shows it; it does not pause the view, so callers
     * that need that call mVideoView.pause() first.
     */
    private void pausePlayer() {
        if (mMediaController != null) {
            mMediaController.playing = false;
            mMediaController.show();
        }
    }

    /**
     * Source priority: library files take the manager's current file (or none), then videoPath,
     * then streamUri; with none of these it toasts and finishes.
     */
    private void preparePlayer() {
        if (!thirdParty && safeBoxFile == null) {
            VideoFileData fileData = getPlayerManager().getCurrentFile();
            if (fileData != null) {
                videoPath = fileData.path;
            } else {
                videoPath = null;
            }
        }
        if (videoPath != null) {
            mVideoView.setVideoPath(videoPath);
        } else if (streamUri != null) {
            mVideoView.setVideoURI(streamUri);
        } else {
            Logger.log("Null Data Source\n");
            Toast.makeText(this, R.string.parse_file_path_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Logger.log("player:preparePlayer");
        // On a resume, a view still playing (for example in the background) is paused and its live
        // position replaces the stored one.
        if (needsResume) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                seekPosition = mVideoView.getCurrentPosition();
            }
            Logger.log("preparePlayer currentPosition: " + seekPosition);
            mVideoView.seekTo(seekPosition);
            // Starts or stays paused according to the controller's playing flag; the texture-view
            // render is set after each start.
            if (mMediaController.playing) {
                mVideoView.start();
                mVideoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
            } else {
                mVideoView.pause();
            }
        } else {
            // A fresh prepare adds 100 ms to a non-zero position before seeking: 93000 becomes
            // 93100, while 0 starts from the beginning with no seek.
            if (seekPosition != 0) {
                seekPosition += 100;
                mVideoView.seekTo(seekPosition);
            }

            if (mMediaController.playing) {
                mVideoView.start();
                mVideoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
            } else {
                mVideoView.pause();
            }
        }
        Logger.log("isPlay" + mMediaController.playing);
    }

    /**
     * Cycles the view's aspect ratio and shows its label in a toast.
     */
    private void toggleFullScreen() {
        String aspectRatioText = AspectRatioFormatter.getAspectRatioText(
                this, mVideoView.toggleAspectRatio());
        EventTracker.getInstance(this).logEvent("PLAYER_FULL_SCREEN", aspectRatioText);
        Toast.makeText(this, aspectRatioText, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onPause has already put the current position into seekPosition.
        outState.putInt("seek", seekPosition);
        outState.putBoolean("isPlay", mMediaController.playing);
    }

    /**
     * A missing "isPlay" key counts as playing; the view seeks at once to the restored position.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            Logger.log("savedInstanceState is not null");
            seekPosition = savedInstanceState.getInt("seek");
            mMediaController.playing = savedInstanceState.getBoolean("isPlay", true);
            mVideoView.seekTo(seekPosition);
        }
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    /**
     * Debug render, player and ratio items are hidden; audio and repeat are hidden for outside
     * sources.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_toggle_render).setVisible(false);
        menu.findItem(R.id.action_toggle_player).setVisible(false);
        menu.findItem(R.id.action_toggle_ratio).setVisible(false);
        menu.findItem(R.id.audio).setVisible(!thirdParty);
        menu.findItem(R.id.repeat_mode).setVisible(!thirdParty);
        String lang = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale locale = getResources().getConfiguration().getLocales().get(0);
            if (locale != null)
                lang = locale.getLanguage();
        } else {
            Locale locale = getResources().getConfiguration().locale;
            if (locale != null)
                lang = locale.getLanguage();
        }
        Logger.log("lang:" + lang);
        // Menu icons are shown through reflection on MenuBuilder's setOptionalIconsVisible: on for
        // left-to-right layouts, off for right-to-left; a failure is only logged. The language is
        // computed only for the log.
        int direction = getResources().getConfiguration().getLayoutDirection();

        if (menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                if (direction == View.LAYOUT_DIRECTION_RTL) {
                    m.invoke(menu, false);
                } else {
                    m.invoke(menu, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        EventTracker.getInstance(this).logEvent("PLAYER_MANU",
                TAG);

        // Resets the dialog's selection to 1.0x when the player reports speed 1; other speeds
        // leave speedIndex as the last dialog choice.
        try {
            if (mediaPlayer != null && mediaPlayer.getSpeed() == 1) {
                speedIndex = 1;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Home finishes the screen; the ratio item only logs the new ratio label.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.share:
                sharing = true;
                shareVideo();
                return true;
            case android.R.id.home:
                finish();
                return true;
            case R.id.audio:
                showBackgroundDialog();
                return true;
            case R.id.timer:
                showTimerDialog();
                return true;
            case R.id.repeat_mode:
                showRepeatDialog();
                return true;
            case R.id.subtitle:
                showSubtitleDialog();
                return true;
            case R.id.play_speed:
                showSpeedDialog();
                return true;
            case R.id.action_toggle_render: {
                Toast.makeText(this, "render:" + IjkVideoView.getRenderText(this,
                        mVideoView.toggleRender()), Toast.LENGTH_SHORT).show();
                return true;
            }
            case R.id.action_toggle_player: {
                Toast.makeText(this, "player:" + IjkVideoView.getPlayerText(this,
                        mVideoView.togglePlayer()), Toast.LENGTH_SHORT).show();
                return true;
            }
            case R.id.action_toggle_ratio: {
                String aspectRatioText = AspectRatioFormatter.getAspectRatioText(this, mVideoView.toggleAspectRatio());
                Logger.log("onOptionsItemSelected: aspectRatioText: " + aspectRatioText);

                return true;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Picking the current index just toasts and dismisses. A new index is saved, the existing
     * timer job is cancelled, and unless the index is 0 or 5 a job is scheduled with that delay
     * and a 2-second window.
     */
    private void showTimerDialog() {
        EventTracker.getInstance(this).logEvent("PLAYER_MANU_TIMER",
                TAG);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDark);
        SharedPreferences sharedPreferences = getSharedPreferences("Pref", MODE_PRIVATE);
        timerIndex = sharedPreferences.getInt("key_item_timer", 0);
        builder.setSingleChoiceItems(R.array.timer_string_array, timerIndex, (dialog, which) -> {
            if (timerIndex != which) {
                timerIndex = which;
                sharedPreferences.edit().putInt("key_item_timer", timerIndex).apply();
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancel(22019);
                if (timerIndex != 0) {
                    JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(22019,
                            new ComponentName(getPackageName(), TimerJobService.class.getName()));
                    // Index to delay: 1 is 15 min, 2 is 30, 3 is 45, 4 is 60. For index 2, minimum
                    // latency is 30*60*1000 = 1,800,000 ms and the deadline 1,802,000 ms.
                    int mDuration = 0;
                    switch (timerIndex) {
                        case 1:
                            mDuration = 15 * 60 * 1000;
                            EventTracker.getInstance(this).logEvent(
                                    "PLAYER_MANU_TIMER_15MIN", TAG);
                            break;
                        case 2:
                            mDuration = 30 * 60 * 1000;
                            EventTracker.getInstance(this).logEvent(
                                    "PLAYER_MANU_TIMER_30MIN", TAG);
                            break;
                        case 3:
                            mDuration = 45 * 60 * 1000;
                            EventTracker.getInstance(this).logEvent(
                                    "PLAYER_MANU_TIMER_45MIN", TAG);
                            break;
                        case 4:
                            mDuration = 60 * 60 * 1000;
                            EventTracker.getInstance(this).logEvent(
                                    "PLAYER_MANU_TIMER_60MIN", TAG);
                            break;
                        case 5:
                            EventTracker.getInstance(this).logEvent(
                                    "PLAYER_MANU_TIMER_STOPCURRENTEND", TAG);
                        default:
                            break;
                    }
                    // Index 5 schedules nothing; the completion listener stops after the current
                    // video instead.
                    if (timerIndex != 5) {

                        jobInfoBuilder.setMinimumLatency(mDuration);
                        jobInfoBuilder.setOverrideDeadline(mDuration + 2000);
                        jobScheduler.schedule(jobInfoBuilder.build());
                    }
                } else {
                    EventTracker.getInstance(this).logEvent(
                            "PLAYER_MANU_TIMER_OFF", TAG);
                }
            }
            String message = getResources().getStringArray(R.array.timer_string_array)[timerIndex];
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }).setTitle(R.string.timer).show();

    }

    /**
     * Logs the chosen mode, saves it only when it changed, then toasts its label; the mode is read
     * again on the next completion or button press.
     */
    private void showRepeatDialog() {
        EventTracker.getInstance(this).logEvent("PLAYER_MANU_REPEATMODE",
                TAG);
        SharedPreferences sharedPreferences = getSharedPreferences("Pref", MODE_PRIVATE);
        loopIndex = sharedPreferences.getInt("key_loop_item", 0);
        new AlertDialog.Builder(this, R.style.MyDark)
                .setTitle(R.string.repeat_mode)
                .setSingleChoiceItems(R.array.loop_mode, loopIndex, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            EventTracker.getInstance(this).logEvent(
                                    "PLAYER_MANU_REPEATMODE_PLAYCURRENT", TAG);
                            break;
                        case 1:
                            EventTracker.getInstance(this).logEvent(
                                    "PLAYER_MANU_REPEATMODE_ORDER", TAG);
                            break;
                        case 2:
                            EventTracker.getInstance(this).logEvent(
                                    "PLAYER_MANU_REPEATMODE_SHUFFLE", TAG);
                            break;
                        case 3:
                            EventTracker.getInstance(this).logEvent(
                                    "PLAYER_MANU_REPEATMODE_REPEAT", TAG);
                            break;
                        case 4:
                            EventTracker.getInstance(this).logEvent(
                                    "PLAYER_MANU_REPEATMODE_LOOP", TAG);
                            break;
                        default:
                            break;
                    }
                    if (loopIndex != which) {
                        loopIndex = which;
                        sharedPreferences.edit().putInt("key_loop_item", loopIndex).apply();
                    }
                    //noinspection ConstantConditions
                    Toast.makeText(this, getResources().getStringArray(R.array.loop_mode)[loopIndex],
                            Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }).show();
    }

    /**
     * Row 1 turns background play on, row 0 off; the setting is saved and passed to the view, and
     * onPause reads it to choose between pausing and handing off to the service.
     */
    private void showBackgroundDialog() {
        EventTracker.getInstance(this).logEvent("PLAYER_MANU_AUDIO",
                TAG);
        // generate the background list
        new AlertDialog.Builder(this, R.style.MyDark)
                .setTitle(R.string.audio)
                .setSingleChoiceItems(R.array.play_backgroud, playerSettings.isBackgroundEnabled() ? 1 : 0, (dialog, which) -> {
                    if (which == 1) {
                        playerSettings.setBackgroundEnabled(true);
                        mVideoView.setBackgroundPlayEnabled(true);
                        EventTracker.getInstance(this).logEvent(
                                "PLAYER_MANU_AUDIO_ON", TAG);
                    } else {
                        disableBackgroundPlay();
                        EventTracker.getInstance(this).logEvent(
                                "PLAYER_MANU_AUDIO_OFF", TAG);
                    }
                    //noinspection ConstantConditions
                    Toast.makeText(this, getResources().getStringArray(R.array.play_backgroud)[which], Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }).show();
    }

    /**
     * Choices are ignored, and the dialog just closes, until a player has been prepared. The toast
     * shows the speed read back from the player with one decimal, such as "speed: 1.5x".
     */
    private void showSpeedDialog() {
        EventTracker.getInstance(this).logEvent("PLAYER_MANU_SPEED",
                TAG);
        new AlertDialog.Builder(this, R.style.MyDark)
                .setTitle(R.string.play_speed)
                .setSingleChoiceItems(R.array.speed, speedIndex, (dialog, which) -> {
                    if (mediaPlayer != null) {
                        speedIndex = which;
                        switch (which) {
                            case 0:
                                EventTracker.getInstance(this).logEvent(
                                        "PLAYER_MANU_SPEED_0.5", TAG);
                                playbackSpeed = 0.5f;
                                break;
                            case 1:
                                EventTracker.getInstance(this).logEvent(
                                        "PLAYER_MANU_SPEED_1.0", TAG);
                                playbackSpeed = 1.0f;
                                break;
                            case 2:
                                EventTracker.getInstance(this).logEvent(
                                        "PLAYER_MANU_SPEED_1.5", TAG);
                                playbackSpeed = 1.5f;
                                break;
                            case 3:
                                EventTracker.getInstance(this).logEvent(
                                        "PLAYER_MANU_SPEED_2.0", TAG);
                                playbackSpeed = 2.0f;
                                break;
                            default:
                                break;
                        }
                        mediaPlayer.setSpeed(playbackSpeed);
                        float speed = mediaPlayer.getSpeed();
                        Logger.log("speed:" + speed);
                        Toast.makeText(this, String.format(Locale.getDefault(), "speed: %.1fx",
                                speed), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }).show();
    }

    /**
     * The do/while(false) runs once and only serves for the early returns. Content URIs are shared
     * as they are; plain paths are looked up through FileUtils.getVideoUriByPath; a stream URI is
     * shared directly.
     */
    private void shareVideo() {
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        do {
            if (videoPath != null) {
                Uri uri = Uri.parse(videoPath);
                if (uri.getScheme() != null && uri.getScheme().startsWith("content")) {
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    Uri u = FileUtils.getVideoUriByPath(this, uri.getPath());
                    if (u == null) {
                        Toast.makeText(this, "Not support for this file now. ", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Logger.log("uri:" + u + " authority:" + u.getAuthority());
                    share.putExtra(Intent.EXTRA_STREAM, u);
                }
            } else if (streamUri != null) {
                share.putExtra(Intent.EXTRA_STREAM, streamUri);
            } else {
                Toast.makeText(this, R.string.parse_file_path_error, Toast.LENGTH_SHORT).show();
                return;
            }
        } while (false);
        // If the chooser cannot be started, it tries again with a URI from the app's own file
        // provider built from videoPath; a second failure only toasts. The share event is logged
        // after either outcome.
        try {
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.share_video)));
        } catch (final Throwable e) {
            e.printStackTrace();
            Logger.log(e);
            try {
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        this, getPackageName() + ".fileprovider", new File(Uri.parse(videoPath).getPath())));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.share_video)));
            } catch (final Throwable e1) {
                e1.printStackTrace();
                Toast.makeText(this, "Not support for this file now. ", Toast.LENGTH_LONG).show();
                Logger.log(e1);
            }
        }

        EventTracker.getInstance(this).logEvent("PLAYER_SHARE",
                VideoPlayerActivity.class.getSimpleName());
    }

    /**
     * Saves the off setting and tells the view, so the next onPause pauses in place.
     */
    private void disableBackgroundPlay() {
        playerSettings.setBackgroundEnabled(false);
        mVideoView.setBackgroundPlayEnabled(false);
    }

    /**
     * While the controls are locked the back key is swallowed. In landscape the first back press
     * turns to portrait instead of leaving. Volume keys resync the mute icon after the system has
     * changed the volume.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mMediaController.isLocked()) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && landscape) {
            landscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                syncVolumeState();
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Keeps landscape current for the back-key handling in onKeyUp.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The cast and editor icons launch other apps by fixed package names and log a click event;
     * mute toggles the stream and toasts the new state.
     */
    @OnClick({R.id.silenceIv, R.id.nightModeIv, R.id.orientationIv, R.id.openCast, R.id.openVideoShow})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.openCast:
                PackageLauncher.INSTANCE.launchPackage(context2, "com.casttotv.screenmirroring.castwebbrowser");
                EventTracker.getInstance(context2).logEvent("PLAY_CLICK_CAST", "播放页点击投屏");
                break;
            case R.id.openVideoShow:
                PackageLauncher.INSTANCE.launchPackage(context2, "com.obsavel.videoeditor");

                EventTracker.getInstance(context2).logEvent("PLAY_CLICK_CUT", "播放页点击乐秀");
                break;
            case R.id.silenceIv:
                toggleMute();
                EventTracker.getInstance(this).logEvent("PLAYER_MUTE",
                        VideoPlayerActivity.class.getSimpleName());
                Toast.makeText(this, muted ? R.string.sound_off : R.string.sound_on,
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.nightModeIv:
                // Night mode sets the window to 0.2; leaving it uses -1, so the system brightness
                // applies again. The brightness is saved only when entering night mode.
                nightMode = !nightMode;
                mNightModeIv.setImageLevel(nightMode ? 0 : 1);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // The gesture value is reset to 0.2 as well, so a later brightness swipe steps
                // from 0.2 whichever mode was chosen.
                brightness = 0.2f;
                params.screenBrightness = nightMode ? 0.2f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                getWindow().setAttributes(params);
                SharedPreferences pref = getSharedPreferences("Pref", MODE_PRIVATE);
                if (nightMode) {
                    pref.edit().putFloat("brightness", params.screenBrightness).apply();
                }
                pref.edit().putBoolean("night", nightMode).apply();
                Toast.makeText(this, nightMode ? R.string.night_mode : R.string.normal_mode, Toast.LENGTH_SHORT).show();
                break;
            // Marks the orientation as chosen by the user before rotating, which changes how the
            // lock button restores orientation.
            case R.id.orientationIv:
                orientationLocked = true;
                toggleOrientation();
                break;
            default:
                break;
        }
    }

    /**
     * Rotates to landscape from portrait and to portrait otherwise, keeping landscape in step for
     * the back key.
     */
    private void toggleOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            EventTracker.getInstance(this).logEvent("PLAYER_HORIZONTAL_SCREEN",
                    VideoPlayerActivity.class.getSimpleName());
        } else {
            landscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Flips the flag, the icon level and the music stream mute together so all three agree.
     */
    private void toggleMute() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        muted = !muted;
        mSilenceIv.setImageLevel(muted ? 1 : 0);
        am.setStreamMute(AudioManager.STREAM_MUSIC, muted);
    }

    // adjust screen's brightness with up or down gesture
    @Override
    public void adjustBrightness(boolean isUp) {
        // The first call of a swipe shows the hint with the window's current value before
        // stepping.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (mBrightnessTv.getVisibility() == View.INVISIBLE) {
            int currentBrightness = (int) (lp.screenBrightness * 100);
            String hint = getString(R.string.brightness_hint) + currentBrightness + "%";
            mBrightnessTv.setText(hint);
            mBrightnessTv.setVisibility(View.VISIBLE);
        }
        if (gestureMode.get() > 0 && gestureMode.get() != 1) {
            return;
        }
        if (gestureMode.get() == 0) {
            gestureMode.set(1);//brightness mode
        }

        // Any manual brightness change leaves night mode; only the icon changes here, and
        // onGestureEnd saves "night" as false.
        if (nightMode) {
            nightMode = false;
            mNightModeIv.setImageLevel(1);
        }
        // Steps by 0.05 and clamps to 0.0 to 1.0: from 0.98 one step up gives 1.03, clamped to 1.0
        // and shown as 100%.
        if (isUp) {
            brightness += 0.05f;
            if (brightness > 1.0f) {
                brightness = 1.0f;
            }
        } else {
            brightness -= 0.05f;
            if (brightness < 0.0f) {
                brightness = 0.0f;
            }
        }
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
        int currentBrightness = (int) (brightness * 100);
        String hint = getString(R.string.brightness_hint) + currentBrightness + "%";
        mBrightnessTv.setText(hint);
    }

    // adjust audio's volume with up or down gesture
    @Override
    public void adjustVolume(boolean isVolumeUp) {
        if (gestureMode.get() > 0 && gestureMode.get() != 2) {
            return;
        }
        if (gestureMode.get() == 0) {
            gestureMode.set(2);//volume mode
        }
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager == null) {
                return;
            }
        }
        if (muted) {
            muted = false;
            mSilenceIv.setImageLevel(0);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
        }
        if (isVolumeUp) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    // gestures that makes the media playing forward or backward
    @Override
    public void seekByGesture(boolean isLeft, float xVelocity) {
        // Shows the controls, claims seek mode for the swipe, and pauses so the target does not
        // drift while dragging.
        Logger.log("isLeft:" + isLeft + " xVelocity:" + xVelocity);
        if (!mMediaController.isShowing()) {
            mMediaController.show();
        }
        if (gestureMode.get() > 0 && gestureMode.get() != 3) {
            return;
        }
        if (gestureMode.get() == 0) {
            gestureMode.set(3);//seek progress mode
        }

        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        int duration = mVideoView.getDuration();
        if (seekTarget == 0) {
            seekTarget = mVideoView.getCurrentPosition();
        }
        // The step grows with swipe speed: above 300 it is 4000 ms, 200 to 300 is 3000, 100 to 199
        // is 2000, and slower is 1000. Three right steps at speed 250 from 60000 reach 69000,
        // capped at the duration.
        int extra = 1000;
        float xv = Math.abs(xVelocity);
        if (xv > 300) {
            extra = 4000;
        } else if (xv >= 200) {
            extra = 3000;
        } else if (xv >= 100) {
            extra = 2000;
        }

        if (!isLeft) {
            seekTarget += extra;
            if (seekTarget > duration) {
                seekTarget = duration;
            }
        } else {
            seekTarget -= extra;
            if (seekTarget < 0) {
                seekTarget = 0;
            }
        }
        seekPosition = seekTarget;
        // The seek and the time and progress views are updated on the controller's message queue.
        mMediaController.post(() -> {
            try {
                mVideoView.seekTo(seekPosition);
                mMediaController.mCurrentTime.setText(mMediaController.formatTime(seekPosition));
                int progress = 0;
                if (duration != 0) {
                    // Progress is per mille of the duration, computed in long: 69000 of 120000
                    // gives 575. In int, seekTarget*1000 would overflow past 2,147,483 ms, about
                    // 35.8 minutes.
                    progress = (int) ((seekTarget * 1000L) / duration);
                }
                mMediaController.mProgress.setProgress(progress);
            } catch (Throwable ge) {
                ge.printStackTrace();
            }
        });
    }

    /**
     * A seek swipe ends with a final seek, a restart if the controller was playing, and seekTarget
     * reset so the next swipe starts from the new position. A brightness swipe saves the value,
     * clears night mode in the prefs and hides the hint.
     */
    @Override
    public void onGestureEnd() {
        if (gestureMode.get() == 3) {
            mVideoView.seekTo(seekPosition);
            if (mMediaController.playing) {
                mVideoView.start();
            }
            seekTarget = 0;
            mMediaController.show(5000);
            EventTracker.getInstance(this).logEvent("PLAYER_SCREEN_GESTURE_SEEKPROGRESS",
                    TAG);
        } else if (gestureMode.get() == 1) {
            SharedPreferences sp = getSharedPreferences("Pref", MODE_PRIVATE);
            sp.edit().putFloat("brightness", brightness).apply();
            sp.edit().putBoolean("night", false).apply();
            mBrightnessTv.setVisibility(View.INVISIBLE);
            EventTracker.getInstance(this).logEvent("PLAYER_SCREEN_GESTURE_BRIGHTNESS",
                    TAG);
        } else if (gestureMode.get() == 2) {
            EventTracker.getInstance(this).logEvent("PLAYER_SCREEN_GESTURE_VOLUME",
                    TAG);
        }
        if (gestureMode.get() > 0) {
            gestureMode.set(0);
        }
    }

    @Override
    public void showTitle(String title) {
        setTitle(title);
    }

    /**
     * Called by the playlist manager to change file; outside sources ignore it. The path is stored
     * at once, but the switch and start run later on the view's queue under the lock, and the
     * controller is marked playing.
     */
    @Override
    public void openUrl(final String url) {
        if (thirdParty) {
            return;
        }
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        mVideoView.invalidate();//强制界面重新绘制
        this.videoPath = url;
        try {
            mVideoView.post(() -> {
                synchronized (lock) {
                    mVideoView.setVideoPath(url);
                    mVideoView.start();
                    mVideoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
                    mMediaController.playing = true;
                    mMediaController.show();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * End of the playlist only updates the controller to its paused state.
     */
    @Override
    public void onPlayEnd() {
        pausePlayer();
    }

    /**
     * Unlike onCreate, this copies the service player's position and play state whenever it has a
     * player, whatever the notification flag, and leaves the source unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("onNewIntent");
        fromNotification = intent.getBooleanExtra(getPackageName() + "isFromNotification", false);
        Logger.log("isNoti:" + fromNotification);
        if (MediaPlayerService.getPlayer() != null) {
            seekPosition = (int) MediaPlayerService.getPlayer().getCurrentPosition();
            mMediaController.playing = MediaPlayerService.getPlayer().isPlaying();
            Logger.log("isPlay:" + mMediaController.playing);
        }
        if (!mMediaController.isShowing()) {
            mMediaController.show(5000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("========》onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.log("========》onRestart");
    }

    @Override
    protected void onResume() {

        // Safe-box handling runs before super.onResume; see safeBoxLocked for how it alternates
        // with onStop and onDestroy.
        if (safeBoxFile != null && safeBoxLocked) {
            SafeBoxFiles.encryptFile(safeBoxFile.getSafeBoxPath(), safeBoxFile.getKey());
            safeBoxLocked = false;
        }

        super.onResume();
        synchronized (lock) {
            Logger.log("========》onResume");
            // Stops playback in the service so this screen's view takes over, then resyncs mute
            // and audio focus before any re-prepare.
            MediaPlayerService.stopPlayback(this);
            syncAudioState();

            if (needsResume) {
                if (fromNotification) {
                    fromNotification = false;
                }
                preparePlayer();
                // Restores a mute that pauseAndHoldFocus lifted while the screen was away.
                if (resumeMuted) {
                    resumeMuted = false;
                    toggleMute();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        synchronized (lock) {
            Logger.log("========》onPause");
            // Marks that the next onResume must re-prepare from seekPosition.
            needsResume = true;
            int currentPosition = mVideoView.getCurrentPosition();
            // A position of 0, as from a view that never prepared, does not overwrite a restored
            // seekPosition; the pause-position pref still gets the raw value for non-outside
            // sources, safe-box files included.
            if (currentPosition > 0) {
                seekPosition = currentPosition;
            }
            if (!thirdParty) {
                PrefStore.savePausePosition(this, currentPosition);
            }

            Logger.log("onPause currentPosition: " + seekPosition);

            // Pauses in place when background play is off or the source came from another app;
            // only library and safe-box files with background play on continue in
            // MediaPlayerService.
            boolean backgroundPlayDisabled = !playerSettings.isBackgroundEnabled();
            if (sharing && backgroundPlayDisabled) { // share video, and disable background play
                pauseAndHoldFocus();
            } else if (backgroundPlayDisabled) {
                pauseAndHoldFocus();
            } else if (thirdParty) {
                pauseAndHoldFocus();
            } else {
                startBackgroundService();
            }
        }
    }

    /**
     * Pauses the view, lifts a mute 500 ms later and marks it for onResume to restore, then calls
     * abandonAudioFocus with a listener that only logs.
     */
    private void pauseAndHoldFocus() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        mVideoView.postDelayed(() -> {
            if (muted) {
                resumeMuted = true;
                toggleMute();
            }
        }, 500);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(
                new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        Logger.log("focusChange: " + focusChange);
                    }
                });
    }

    /**
     * Outside sources send the name, path and flag in the service intent; library files send the
     * album position only when the manager has no current index. The running flag is set before
     * starting the service, so onDestroy and the receiver see it as running.
     */
    private void startBackgroundService() {
        // continue to play video with MediaPlayerService
        Intent intent = new Intent(this, MediaPlayerService.class);
        if (thirdParty) {
            String name = getFileName(videoPath);
            Bundle bundle = new Bundle();
            bundle.putString(".name", name);
            bundle.putString(".videoPath", videoPath);
            bundle.putBoolean(".third", true);
            intent.putExtras(bundle);
        } else {
            if (getPlayerManager().getCurrentIndex() == -1)
                intent.putExtra(getPackageName() + ".positionInAlbum", albumPosition);
        }
        MediaPlayerService.running.set(true);
        startService(intent);
        try {
            new Thread(() -> {
                mVideoView.enterBackground();
            }).start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last path segment, URL-decoded: "/sdcard/My%20Clip.mp4" gives "My Clip.mp4", and
     * "a+b.mp4" gives "a b.mp4" since the decoder reads "+" as a space. Empty input gives the app
     * name; a decode error keeps the undecoded segment.
     */
    private String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return getString(R.string.app_name);
        }
        String name = url;
        try {
            int separator = url.lastIndexOf(File.separator);
            if (separator != -1) {
                name = url.substring(separator + 1);
            }
            name = URLDecoder.decode(name, "utf-8");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return name;
    }

    /**
     * Calls encryptFile for a safe-box file when the screen leaves view, then pauses a video that
     * was shared while background play is off.
     */
    @Override
    protected void onStop() {

        if (safeBoxFile != null && !safeBoxLocked) {
            SafeBoxFiles.encryptFile(safeBoxFile.getSafeBoxPath(), safeBoxFile.getKey());
            safeBoxLocked = true;
        }
        super.onStop();
        if (sharing && !playerSettings.isBackgroundEnabled()) {
            sharing = false;
            mVideoView.pause();
        }
        Logger.log("========》onStop");
    }


    /**
     * Without background play the view is stopped and released on a worker thread, ending the
     * native profile started in the static block. The timer job and timer pref are cleared only
     * when the service is not running, so a sleep timer outlives this screen only alongside
     * background playback.
     */
    @Override
    protected void onDestroy() {
        if (safeBoxFile != null && !safeBoxLocked) {
            SafeBoxFiles.encryptFile(safeBoxFile.getSafeBoxPath(), safeBoxFile.getKey());
            safeBoxLocked = true;
        }
        super.onDestroy();
        Logger.log("========》onDestroy");
        if (!playerSettings.isBackgroundEnabled()) {
            new Thread(() -> {
                try {
                    if (mVideoView != null) {
                        mVideoView.stopPlayback();
                    }

                    if (mVideoView != null) {
                        mVideoView.release(true);
                    }

                    if (mVideoView != null) {
                        mVideoView.stopBackgroundPlay();
                    }
                    IjkMediaPlayer.native_profileEnd();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }).start();

        }

        unregisterReceiver(screenReceiver);
        if (!MediaPlayerService.running.get()) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(22019);
            getSharedPreferences("Pref", MODE_PRIVATE).edit().putInt(
                    "key_item_timer", 0).apply();
        }
        clearSubtitle();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Cancels a pending parse, empties the controller's lines, and clears the view through post so
     * it can be called from the background thread that parses subtitles.
     */
    private void clearSubtitle() {
        if (subtitleDisposable != null) {
            subtitleDisposable.dispose();
        }
        if (mMediaController != null) {
            mMediaController.clearSubtitles();
        }

        if (mSubtitleTv != null) {
            mSubtitleTv.post(() -> {
                mSubtitleTv.setText("");
                mSubtitleTv.setVisibility(View.GONE);
            });
        }
    }

    public void onPlaybackIdle() {

    }

    /**
     * The subtitle dialog needs a local file path; when none can be found, as for a content URI
     * without a DATA column, it toasts instead of opening.
     */
    public void showSubtitleDialog() {
        EventTracker.getInstance(this).logEvent("PLAYER_MANU_SUB",
                TAG);
        SubtitleDialogFragment subtitleDialog = new SubtitleDialogFragment();
        Bundle bundle = new Bundle();
        putMediaInfo(bundle);
        if (TextUtils.isEmpty(bundle.getString("filePath"))) {
            Toast.makeText(this, R.string.parse_file_path_error, Toast.LENGTH_SHORT).show();
            return;
        }
        subtitleDialog.setArguments(bundle);
        subtitleDialog.show(getSupportFragmentManager(), "sub");
    }

    /**
     * Fills "filePath" and "fileName": file URIs without an authority use their path, other
     * schemes query the DATA and DISPLAY_NAME columns, and a string with no scheme, like
     * "/sdcard/Movies/a.mp4", is used as is with "a.mp4" as name. For stream URIs the name is set
     * only when DATA was found.
     */
    private void putMediaInfo(final Bundle bundle) {
        if (videoPath != null) {
            Uri uri = Uri.parse(videoPath);
            String scheme = uri.getScheme();
            if (scheme != null) {
                String authority = uri.getAuthority();
                if (scheme.equals(ContentResolver.SCHEME_FILE) && TextUtils.isEmpty(authority)) {
                    bundle.putString("filePath", uri.getPath());
                    bundle.putString("fileName", uri.getLastPathSegment());
                } else {
                    String path = FileUtils.queryStringColumn(getContentResolver(), uri, MediaStore.MediaColumns.DATA);
                    String name = FileUtils.queryStringColumn(getContentResolver(), uri, MediaStore.MediaColumns.DISPLAY_NAME);
                    if (!TextUtils.isEmpty(path)) {
                        bundle.putString("filePath", path);
                    } else {
                        bundle.putString("filePath", null);
                    }
                    bundle.putString("fileName", name);
                }
            } else {
                bundle.putString("filePath", videoPath);
                bundle.putString("fileName", uri.getLastPathSegment());
            }
        } else if (streamUri != null) {
            if (ContentResolver.SCHEME_FILE.equals(streamUri.getScheme()) && TextUtils.isEmpty(streamUri.getAuthority())) {
                bundle.putString("filePath", streamUri.getPath());
                bundle.putString("fileName", streamUri.getLastPathSegment());
            } else {
                String path = FileUtils.queryStringColumn(getContentResolver(), streamUri, MediaStore.MediaColumns.DATA);
                String name = FileUtils.queryStringColumn(getContentResolver(), streamUri, MediaStore.MediaColumns.DISPLAY_NAME);
                if (!TextUtils.isEmpty(path)) {
                    bundle.putString("filePath", path);
                    bundle.putString("fileName", name);
                }
            }
        }
    }

    /**
     * Runs on a background thread. The subtitle path is looked up in PrefStore with the video's
     * file path, and the charset with the subtitle path; an empty subtitle path toasts and clears
     * subtitles. Other errors are only printed and leave the current lines in place.
     */
    private void parseSubtitleFile() {
        if (isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        putMediaInfo(bundle);
        String path = PrefStore.getPrefString(this, bundle.getString("filePath"));
        String charsetName = PrefStore.getStoredString(this, path);
        if (TextUtils.isEmpty(path)) {
            Logger.log("sub file is null or empty");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(VideoPlayerActivity.this, R.string.parse_file_path_error, Toast.LENGTH_SHORT).show();
                }
            });
            clearSubtitle();
            return;
        }
        try {
            String extension = FilenameUtils.getExtension(path);
            String lowerCase = extension.toLowerCase();
            // Only ass, ssa and srt are parsed, compared in lower case, so "Movie.SRT" is
            // accepted; the parser is still asked for the extension as written.
            if ("ass".equals(lowerCase) || "ssa".equals(lowerCase) || "srt".equalsIgnoreCase(lowerCase)) {
                // The stored charset decodes the file here; the parser gets it as UTF-8 with a
                // byte-order mark. Without one, the parser guesses the encoding itself.
                InputStream in = new FileInputStream(path);
                if (!TextUtils.isEmpty(charsetName)) {
                    String text;
                    try (InputStream raw = in) {
                        text = new String(IOUtils.toByteArray(raw), charsetName);
                    }
                    in = new ByteArrayInputStream(("\uFEFF" + text).getBytes(StandardCharsets.UTF_8));
                }
                TimedTextFile timedTextFile = ParserFactory.getParser(extension).parse(in, new File(path).getName());
                if (timedTextFile == null) {
                    runOnUiThread(() -> Logger.log("parse is null"));
                    return;
                }
                // Copies the set into a list because a set cannot be sorted; the log prints
                // addAll's result.
                Set<? extends TimedLine> lines = timedTextFile.getTimedLines();
                ArrayList<TimedLine> sortedLines = new ArrayList<>();

                Logger.log(sortedLines.addAll(lines));
                // Lines are sorted by start time before being handed to the controller.
                Collections.sort(sortedLines, (o1, o2) -> o1.getTime().getStart().compareTo(o2.getTime().getStart()));
                mMediaController.setSubtitles(sortedLines);
            } else {
                LogUtil.error(TAG, extension + "format not supported");
                runOnUiThread(() -> Toast.makeText(context2, extension + "format not supported",
                        Toast.LENGTH_SHORT).show());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any pending parse, then runs parseSubtitleFile once after 500 ms; delay emits on
     * RxJava's computation scheduler, so the parse runs there, not on the main thread. The 500 ms
     * gives the prepared player a moment before lines are loaded.
     */
    public void startSubtitleParse() {
        try {
            if (subtitleDisposable != null && !subtitleDisposable.isDisposed()) {
                subtitleDisposable.dispose();
            }
            subtitleDisposable = Observable.just(1)
                    .delay(500, TimeUnit.MILLISECONDS)
                    .map(integer -> {
                        parseSubtitleFile();
                        return integer;
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(integer -> Logger.log("onNext parse"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the posting thread (default thread mode); a true flag parses the chosen subtitle,
     * false clears it.
     */
    @Subscribe
    public void onEvent(SubtitleSwitchEvent event) {
        Logger.log("OnSubtitleSelectEvent");
        if (event.flag) {
            startSubtitleParse();
        } else {
            clearSubtitle();
        }
    }

    /**
     * Delivered on the main thread; when the interstitial from the completion listener closes, the
     * main screen is opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdmobAdCloseEvent(InterstitialClosedEvent event) {
        Intent statusIntent = new Intent(this, MainActivity.class);

        startActivity(statusIntent);

    }

    // receive the pause action and user_present, screen on/off intent
    class ScreenStateReceiver extends BroadcastReceiver {

        /**
         * The PAUSE action acts only when the service is not running and the view is playing: it
         * pauses, saves the position, lets the screen turn off and shows the paused state. Screen
         * actions are only logged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String pauseAction = getPackageName() + ".PAUSE";
            String action = intent.getAction();
            if (action != null) {
                if (pauseAction.equals(action)) {
                    if (!MediaPlayerService.running.get()) {
                        if (mVideoView != null && mVideoView.isPlaying()) {
                            mVideoView.pause();
                            long currentPosition = mVideoView.getCurrentPosition();
                            PrefStore.savePausePosition(mVideoView.getContext(), currentPosition);
                            mMediaController.setKeepScreenOn(false);
                            pausePlayer();
                            Logger.log("Timer--->onReceive:" + action);
                        }
                    }
                    return;
                }
                switch (action) {
                    case Intent.ACTION_SCREEN_ON:
                        // wake up the screen
                        Logger.log("ACTION_SCREEN_ON");
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        // lock the screen
                        Logger.log("ACTION_SCREEN_OFF");
                        break;
                    case Intent.ACTION_USER_PRESENT:
                        // unlock the screen
                        Logger.log("ACTION_USER_PRESENT");
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
