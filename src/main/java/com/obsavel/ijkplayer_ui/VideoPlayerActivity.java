/*
 * Plays one video full-screen in an IjkVideoView, either an album item passed as a parcelable
 * extra or an external path. When the activity is paused and StateChecker asks for background
 * playback, it hands playback to MediaPlayerService. onCreate reads the intent and saved
 * preferences to pick a start position, wires the VideoController buttons and player callbacks,
 * then calls preparePlayer; onResume calls preparePlayer again after each pause, using the
 * seekPosition and wasPaused values that onPause fills in. Touch gestures arrive through the
 * gesture callbacks, and the atomic gestureMode lets only one of scrub, volume or brightness act
 * until onGestureEnd clears it. PlaybackManager reports track changes through the Listener
 * methods, and onPause, onResume and the posted track switch all take the same lock.
 */
package com.obsavel.ijkplayer_ui;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obsavel.ijkplayer_ui.bean.VideoFileData;
import com.obsavel.ijkplayer_ui.service.MediaPlayerService;
import com.obsavel.ijkplayer_ui.view.IjkVideoView;

import app.player.ui.ControllerListener;
import app.player.ui.PlaybackManager;
import app.player.ui.R;
import app.player.ui.state.StateChecker;
import app.player.ui.util.TimeFormatter;
import f.f.b.a.e.a.td2;

import java.io.File;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayerActivity extends AppCompatActivity
        implements IjkVideoView.OnGestureMoveListener, PlaybackManager.Listener, View.OnClickListener {

    public static final String TAG = VideoPlayerActivity.class.getSimpleName();

    public Toolbar toolbar;

    public ImageView dimMaskView;
    public ImageView dimMaskBottomView;
    public ImageView orientationView;
    public ImageView silenceView;
    public ImageView nightModeView;
    public TextView brightnessText;
    public TextView subtitleText;

    public IjkVideoView videoView;
    public VideoController videoController;
    /**
     * Set by the prepared callback to the player that became ready; null until the first prepare
     * completes.
     */
    public IMediaPlayer mediaPlayer;

    public boolean playInBackground;
    public Dialog loadingDialog;
    public boolean muted = false;
    public AudioManager audioManager;

    public StateChecker stateChecker;

    /**
     * For album playback, preparePlayer refreshes videoPath from PlaybackManager's current video;
     * videoUri is only used when videoPath is null.
     */
    public String videoPath;
    public Uri videoUri;
    /**
     * True for a path handed in from outside the album; it disables previous and next, ignores
     * track-change callbacks and skips saving the pause position.
     */
    public boolean isExternalVideo;
    /**
     * Index from the intent extra, -1 when absent; forwarded to the service only when the manager
     * has no playing index.
     */
    public int albumPosition;

    /**
     * Position in milliseconds that preparePlayer restores; written by onCreate, onPause,
     * onNewIntent, scrubbing and restored instance state.
     */
    public int seekPosition;
    /**
     * Set in onPause and cleared once the player reports prepared; tells onResume and
     * preparePlayer that this is a resume rather than the first start.
     */
    public boolean wasPaused;
    /**
     * Set when onPause lifts the app's mute on leaving, so that onResume mutes the stream again.
     */
    public boolean pendingUnmute;
    // One listener for both calls: the focus request is released only by the listener it was
    // made with.
    public final AudioManager.OnAudioFocusChangeListener focusListener =
            focusChange -> Log.e(TAG, "focusChange: " + focusChange);
    /**
     * Guards onPause, onResume and the posted track switch in onVideoChanged, so a resume and a
     * track change don't interleave.
     */
    public final Object lock = new Object();
    /**
     * Running target of a horizontal scrub; 0 means no scrub is in progress, so the next move
     * re-reads the current position, and a scrub that lands exactly on 0 does the same.
     */
    public int scrubPosition;
    /**
     * Holds one of the GESTURE_MODE values; the first gesture type to move claims it, and the
     * other types are ignored until onGestureEnd resets it.
     */
    public final AtomicInteger gestureMode = new AtomicInteger(GESTURE_MODE_NULL);
    private static final int GESTURE_MODE_NULL = 0;
    private static final int GESTURE_MODE_BRIGHTNESS = 1;
    private static final int GESTURE_MODE_VOLUME = 2;
    private static final int GESTURE_MODE_PROGRESS = 3;
    /**
     * Set once the orientation button is used, so unlocking keeps the chosen portrait or landscape
     * instead of returning to the free sensor.
     */
    public boolean rotationOverridden;
    /**
     * Tracks landscape so that Back first returns to portrait; kept in step by
     * onConfigurationChanged and the orientation button.
     */
    public boolean isLandscape;
    /**
     * Window brightness override in the range 0 to 1; the brightness gesture steps it by 0.05, and
     * 0.2 is both the night value and the stored default.
     */
    public float brightness;
    public boolean nightMode;

    public PlaybackReceiver receiver;
    /**
     * True when the launching intent came from the notification; onResume clears it.
     */
    public boolean fromNotification;

    static {
        // The native player libraries load once, when the class initializes; the profile begun on
        // the next line ends in the thread that onDestroy runs.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    /**
     * Starts MediaPlayerService with enough extras to keep playing after the activity goes to the
     * background, then hands it the view's player on a separate thread. Album videos pass only the
     * album position, and only when PlaybackManager.playingIndex is -1. External videos pass a
     * display name, the path and a flag set to true.
     */
    public final void startPlaybackService() {
        Intent serviceIntent = new Intent(this, MediaPlayerService.class);

        if (!isExternalVideo) {
            // Pass the album position when the manager has no playing index.
            if (PlaybackManager.getInstance(VideoPlayerActivity.this) == null) {
                throw null;
            }
            if (PlaybackManager.playingIndex == -1) {
                serviceIntent.putExtra(getPackageName() + ".positionInAlbum", albumPosition);
            }
        } else {
            // The display name is the last path segment, URL-decoded:
            // "/sdcard/Movies/My%20Clip.mp4" gives "My Clip.mp4". An empty or null path falls back
            // to the app name, and if decoding throws, the undecoded segment is kept.
            String videoName = videoPath;
            if (TextUtils.isEmpty(videoName)) {
                videoName = getString(R.string.app_name);
            } else {
                try {
                    int index = videoName.lastIndexOf(File.separator);
                    if (index != -1) {
                        videoName = videoName.substring(index + 1);
                    }
                    videoName = URLDecoder.decode(videoName, "utf-8");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            Bundle data = new Bundle();
            data.putString(".name", videoName);
            data.putString(".videoPath", videoPath);
            data.putBoolean(".third", true);
            serviceIntent.putExtras(data);
        }

        // The running flag is set before the service starts; onDestroy and the pause broadcast
        // read it to decide whether the service owns playback.
        MediaPlayerService.isRunning.set(true);
        startService(serviceIntent);

        try {
            // The player is passed on a new thread, so the service may receive it after
            // startService has returned.
            new Thread(() -> MediaPlayerService.setPlayer(videoView.mediaPlayer)).start();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Points the view at the current source and restores position and play state; called once from
     * onCreate and again from onResume after each pause. A path wins over a URI; with neither, the
     * activity shows an error toast and finishes.
     */
    public final void preparePlayer() {
        if (!isExternalVideo) {
            // For album playback the path comes from PlaybackManager's current video, which
            // onCreate and track changes keep updated; a null current video leaves videoPath null,
            // so the URI is tried instead.
            VideoFileData video = PlaybackManager.getInstance(VideoPlayerActivity.this).currentVideo;
            videoPath = video != null ? video.path : null;
        }

        if (videoPath != null) {
            videoView.setVideoPath(videoPath);
        } else if (videoUri != null) {
            videoView.setVideoURI(videoUri);
        } else {
            Log.e(TAG, "Null Data Source\n");
            Toast.makeText(this, R.string.parse_file_path_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Log.e(TAG, "player:preparePlayer");

        // On resume, a view that is still playing is paused and its live position replaces
        // seekPosition before the seek; the controller's playing flag then decides whether to
        // start again.
        if (wasPaused) {
            if (videoView.isPlaying()) {
                videoView.pause();
                seekPosition = videoView.getCurrentPosition();
            }
            Log.e(TAG, "preparePlayer currentPosition: " + seekPosition);
            videoView.seekTo(seekPosition);

            if (!videoController.playing) {
                videoView.pause();
            } else {
                videoView.start();
                videoView.setRender(2);
            }

        } else {
            // On first start, a nonzero start position is moved forward 100 ms before seeking, so
            // 5000 becomes 5100; a zero position leaves playback at the beginning.
            if (seekPosition != 0) {
                seekPosition += 100;
                videoView.seekTo(seekPosition);
            }
            if (!videoController.playing) {
                videoView.pause();
            } else {
                videoView.start();
                videoView.setRender(2);
            }
        }

        Log.e(TAG, "isPlay" + videoController.playing);
    }

    /**
     * Marks the controller as not playing and keeps it shown with no timeout, so the stopped state
     * stays visible; does nothing when the controller view isn't bound.
     */
    public final void pausePlayback() {
        if (videoController != null) {
            videoController.playing = false;
            videoController.show(Integer.MAX_VALUE);
        }
    }

    @Override
    public void onClick(View view) {
        int msgId;
        int id = view.getId();
        if (id == R.id.silenceIv) {
            toggleMute();
            // The toast reflects the state after toggling.
            msgId = muted ? R.string.sound_off : R.string.sound_on;
            Toast.makeText(VideoPlayerActivity.this, msgId, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nightModeIv) {
            // Night mode forces window brightness to 0.2, and the brightness field is reset to 0.2
            // in both directions; turning night mode off hands brightness back to the system with
            // -1. Icon level 0 means night mode is on.
            nightMode = !nightMode;
            nightModeView.setImageLevel(nightMode ? 0 : 1);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            brightness = 0.2f;
            params.screenBrightness = nightMode ? 0.2f : -1.0f;
            getWindow().setAttributes(params);
            SharedPreferences pref = getSharedPreferences("Pref", Context.MODE_PRIVATE);
            // Only entering night mode writes brightness, storing 0.2; the night flag is stored in
            // both directions so onCreate can restore it.
            if (nightMode) {
                pref.edit().putFloat("brightness", params.screenBrightness).apply();
            }
            pref.edit().putBoolean("night", nightMode).apply();
            Toast.makeText(VideoPlayerActivity.this, nightMode ? R.string.night_mode : R.string.normal_mode, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.orientationIv) {
            // Flips to the opposite orientation using the sensor variant, and records the override
            // so that unlocking keeps it.
            rotationOverridden = true;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                isLandscape = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                isLandscape = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);

        // The loading dialog stays up until the prepared callback dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this,
                    R.style.video_loading_dialog_style);
            loadingDialog.setContentView(R.layout.dialog_video_loading);
            TextView tvLoadingDes = (TextView) loadingDialog.
                    findViewById(R.id.tv_loading_des);
            tvLoadingDes.setText(R.string.loading);
        }
        loadingDialog.show();

        videoView = (IjkVideoView) findViewById(R.id.video_view);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        dimMaskView = (ImageView) findViewById(R.id.dimMask);
        dimMaskBottomView = (ImageView) findViewById(R.id.dimMaskBottom);
        orientationView = (ImageView) findViewById(R.id.orientationIv);
        brightnessText = (TextView) findViewById(R.id.brightnessTv);
        subtitleText = (TextView) findViewById(R.id.subtitleTv);
        videoController = (VideoController) findViewById(R.id.videoController);
        silenceView = (ImageView) findViewById(R.id.silenceIv);
        silenceView.setOnClickListener(this);
        nightModeView = (ImageView) findViewById(R.id.nightModeIv);
        nightModeView.setOnClickListener(this);
        orientationView.setOnClickListener(this);
        getSharedPreferences("Pref", Context.MODE_PRIVATE).edit().putBoolean("though_play", true).apply();
        Log.e(TAG, "========》onCreate");
        // On a notification launch, position and play state are taken from the service's player
        // before the thread below clears it, so preparePlayer resumes where background playback
        // left off.
        boolean isNotification = getIntent()
                .getBooleanExtra(getPackageName() + "isFromNotification", false);
        fromNotification = isNotification;
        if (MediaPlayerService.player != null && isNotification) {
            seekPosition = (int) MediaPlayerService.player.getCurrentPosition();
            videoController.playing = MediaPlayerService.player.isPlaying();
            Log.e(TAG, "isPlay:" + videoController.playing);
        }

        // This activity is registered as the shared manager's listener, so track changes, titles
        // and end-of-playback are routed here.
        stateChecker = new StateChecker(this);
        PlaybackManager playbackManager = PlaybackManager.getInstance(this);
        playbackManager.listener = this;
        SharedPreferences pref = getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // Restores screen brightness: night mode forces 0.2; otherwise a stored value other than
        // the 0.2 default is applied, and with the default the window keeps its own setting.
        brightness = pref.getFloat("brightness", 0.2f);
        nightMode = pref.getBoolean("night", false);
        nightModeView.setImageLevel(nightMode ? 0 : 1);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (nightMode) {
            params.screenBrightness = 0.2f;
            getWindow().setAttributes(params);
        } else if (brightness != 0.2f) {
            params.screenBrightness = brightness;
            getWindow().setAttributes(params);
        }
        // An album item arrives as a parcelable VideoFileData with its album position. Without it,
        // only a notification launch supplies a path, a name and the external flag, through
        // extras.
        if (getIntent().hasExtra(getPackageName() + ".videoData")) {
            isExternalVideo = false;
            VideoFileData fileData = getIntent().getParcelableExtra(
                    getPackageName() + ".videoData");
            albumPosition = getIntent().getIntExtra(getPackageName() + ".positionInAlbum", -1);
            videoPath = fileData.path;
            videoUri = fileData.uri;

            Log.e(TAG, fileData.toString());

            String videoName = fileData.name;
            CharSequence title = videoName != null ? videoName : " ";
            setTitle(title);

            String playingVideoId = getSharedPreferences("Pref", Context.MODE_PRIVATE)
                    .getString("playing_video_id_string", "");
            // If resuming Activity from notification, do nothing.
            if (!isNotification) {

                Log.e(TAG, "currentIndex:" + albumPosition);
                // Start position for a new launch: the service's live position when it still holds
                // this same video id, then the saved pause position when the saved pause id
                // matches; otherwise it stays at 0. A video with no id starts at 0.
                if (fileData.videoId != null && !TextUtils.isEmpty(fileData.videoId)) {
                    // Same video as the one currently held by the service: continue from its position.
                    if (MediaPlayerService.player != null
                            && PlaybackManager.getInstance(this).currentVideo != null
                            && TextUtils.equals(fileData.videoId, playingVideoId)) {
                        seekPosition = (int) MediaPlayerService.player.getCurrentPosition();
                    } else {
                        // Resume from the saved pause position of the same video.
                        String videoId = fileData.videoId;
                        String pausedId = getSharedPreferences("Pref", Context.MODE_PRIVATE)
                                .getString("pause_video_id_string", "");

                        if (!TextUtils.isEmpty(pausedId) && !TextUtils.isEmpty(videoId) && TextUtils.equals(pausedId, videoId)) {
                            // -1 is the missing-value default, so a stored id with no stored
                            // position leaves the start at 0.
                            int pausedSeek = (int) getSharedPreferences("Pref", Context.MODE_PRIVATE)
                                    .getLong("pause_position", -1);
                            if (pausedSeek != -1) {
                                seekPosition = pausedSeek;
                            }
                        }
                    }
                } else {
                    seekPosition = 0;
                }

            }
            // This item becomes the manager's current video, which preparePlayer then reads for
            // the path.
            PlaybackManager manager = PlaybackManager.getInstance(this);
            manager.currentVideo = fileData;
            td2.a(manager.contextRef.get(), fileData);
        } else {
            if (isNotification) {
                videoPath = getIntent().getStringExtra(getPackageName() + ".videoPath");
                String videoName = getIntent().getStringExtra(getPackageName() + ".name");
                isExternalVideo = getIntent().getBooleanExtra(getPackageName() + ".third",
                        false);

                CharSequence title = videoName != null ? videoName : " ";
                setTitle(title);
            }
        }

        // The service's player reference is cleared on a background thread, after the notification
        // position was read above.
        new Thread(() -> {
            MediaPlayerService.setPlayer(null);
            Log.e(TAG, "player:release");
        }).start();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        videoController.setSupportActionBar(actionBar);

        videoController.addHideableView(silenceView);
        videoController.addHideableView(nightModeView);
        videoController.addHideableView(orientationView);
        videoController.addHideableView(dimMaskView);
        videoController.addHideableView(dimMaskBottomView);
        // The full-screen button cycles the view's aspect ratio; the value it returns is turned
        // into text by TimeFormatter.format and shown as a toast.
        videoController.setmFullScreenListener(v -> {
            String text = TimeFormatter.format(VideoPlayerActivity.this, videoView.toggleAspectRatio());
            Toast.makeText(VideoPlayerActivity.this, text,
                    Toast.LENGTH_SHORT).show();
        });
        // Previous and next are enabled only for album playback, and both listeners also return
        // early for external videos.
        videoController.setEnablePreviousNextBtn(!isExternalVideo);
        videoController.setmNextListener(v -> {
            if (isExternalVideo) {
                return;
            }
            // Playback is paused and the controller marked stopped before switching, so the new
            // track starts through onVideoChanged.
            if (videoView.isPlaying()) {
                videoView.pause();
                pausePlayback();
            }
            SharedPreferences prefs = getSharedPreferences("Pref", Context.MODE_PRIVATE);
            // Loop mode comes from "key_loop_item", default 0. Mode 2 picks a random item, while
            // modes 0, 1, 3 and 4 all call playNext with true; case 3 has no statements and
            // continues into case 4. Other values do nothing.
            int loop = prefs.getInt("key_loop_item", 0);
            switch (loop) {
                case 0:
                case 1:
                    PlaybackManager.getInstance(this).playNext(true, videoPath);
                    break;
                case 2:
                    PlaybackManager.getInstance(this).playRandom();
                    break;
                case 3:

                case 4:
                    PlaybackManager.getInstance(this).playNext(true, videoPath);
                    break;
            }
        });
        videoController.setmPreviousListener(v -> {
            if (isExternalVideo) {
                return;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
                pausePlayback();
            }
            SharedPreferences prefs = getSharedPreferences("Pref", Context.MODE_PRIVATE);
            // Same mapping for previous: mode 2 picks a random item, each other listed mode plays
            // the previous item, and other values do nothing.
            int loop = prefs.getInt("key_loop_item", 0);
            switch (loop) {
                case 0:
                case 1:
                    PlaybackManager.getInstance(this).playPrevious(videoPath);
                    break;
                case 2:
                    PlaybackManager.getInstance(this).playRandom();
                    break;
                case 3:
                case 4:
                    PlaybackManager.getInstance(this).playPrevious(videoPath);
                    break;
            }
        });
        // Locking pins the screen to the current orientation family using the sensor variant.
        // Unlocking returns to the free sensor, unless the orientation button was used, in which
        // case the current family is kept.
        videoController.setmOnLockButtonListener(v -> {
            if (videoController.locked) {
                if (getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                if (!rotationOverridden) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    if (getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }
            }
        });

        subtitleText.setVisibility(View.GONE);
        subtitleText.setText("");

        new ControllerListener(this);

        videoView.setMediaController(videoController);
        // The prepared callback dismisses the loading dialog, ends the resume state and shows the
        // controls for 5000 ms.
        videoView.setOnPreparedListener(mp -> {
            Log.e(TAG, "setOnPreparedListener");
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (wasPaused) {
                wasPaused = false;
            }
            videoController.show(5000);
            mediaPlayer = mp;
        });
        // At the end of a video, external playback just stops. For album playback the loop mode
        // decides: 0 stops and lets the screen sleep, 1 calls playNext with false, 2 plays a
        // random item, 3 replays the current video and 4 calls playNext with true.
        videoView.setOnCompletionListener(mp -> {
            if (isExternalVideo) {
                pausePlayback();
            } else {
                Log.e(TAG, "onCompletion");
                SharedPreferences prefs = getSharedPreferences("Pref", Context.MODE_PRIVATE);
                int loop = prefs.getInt("key_loop_item", 0);
                int timer = prefs.getInt("key_item_timer", 0);
                // A timer value of 5 forces the stop branch once and resets the counter to 0; with
                // loop mode 2 and timer 5, playback stops instead of picking a random item.
                if (timer == 5) {
                    loop = 0;
                    prefs.edit().putInt("key_item_timer", 0).apply();
                }
                switch (loop) {
                    case 0:
                        td2.a(VideoPlayerActivity.this, PlaybackManager.getInstance(VideoPlayerActivity.this).currentVideo, videoView.getCurrentPosition());
                        videoController.setKeepScreenOn(false);
                        pausePlayback();
                        break;
                    case 1:
                        PlaybackManager.getInstance(this).playNext(false, videoPath);
                        break;
                    case 2:
                        PlaybackManager.getInstance(this).playRandom();
                        break;
                    case 3:
                        PlaybackManager.getInstance(this).play(PlaybackManager.getInstance(this).currentVideo);
                        break;
                    case 4:
                        PlaybackManager.getInstance(this).playNext(true, videoPath);
                        break;
                }
            }
        });
        videoView.setOnGestureMoveListener(this);

        // Called after all listeners are set, so the prepared and completion callbacks exist
        // before the source is assigned.
        preparePlayer();

        // Screen on, screen off and user-present only reach the log; the package PAUSE action
        // pauses playback in PlaybackReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(getPackageName() + ".PAUSE");
        receiver = new PlaybackReceiver();
        registerReceiver(receiver, filter);

        // The gesture guide appears only once: the "gesture" flag defaults to true and is written
        // false before the dialog opens, and a tap on the guide closes it.
        SharedPreferences prefs = getSharedPreferences("Pref", Context.MODE_PRIVATE);
        if (prefs.getBoolean("gesture", true)) {
            prefs.edit().putBoolean("gesture", false).apply();
            View guide = View.inflate(this, R.layout.dialog_gesture_guide_layout, null);
            AlertDialog guideDialog = new AlertDialog.Builder(this,
                    R.style.MyGuideDlg).setView(guide).show();
            guide.setOnClickListener(v -> guideDialog.dismiss());
        }
    }

    /**
     * Back is swallowed while the controller is locked, and in landscape it first returns to
     * portrait instead of leaving. After a volume key, the stream is unmuted and the mute icon
     * follows whether the volume ended at 0.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && videoController.locked) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && isLandscape) {
            isLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            muted = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
            silenceView.setImageLevel(muted ? 1 : 0);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A relaunch of the running activity copies the service player's position and play state,
     * which onResume then applies through preparePlayer when the activity was paused.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent");
        boolean isNoti = intent.getBooleanExtra(getPackageName() + "isFromNotification", false);
        fromNotification = isNoti;
        Log.e(TAG, "isNoti:" + fromNotification);

        if (MediaPlayerService.player != null) {
            seekPosition = (int) MediaPlayerService.player.getCurrentPosition();
            videoController.playing = MediaPlayerService.player.isPlaying();
            Log.e(TAG, "isPlay:" + videoController.playing);
        }
        if (!videoController.showing) {
            videoController.show(5000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shares the lock with onResume and the playlist callback.
        synchronized (lock) {
            Log.e(TAG, "========》onPause");
            wasPaused = true;
            // Only a positive position replaces seekPosition, so a view that reports 0 keeps the
            // earlier value.
            int currentPosition = videoView.getCurrentPosition();
            if (currentPosition > 0) {
                seekPosition = currentPosition;
            }
            if (!isExternalVideo) {
                // Save the current position.
                td2.a(VideoPlayerActivity.this, PlaybackManager.getInstance(VideoPlayerActivity.this).currentVideo, currentPosition);
            }
            Log.e(TAG, "onPause currentPosition: " + seekPosition);

            // Pause here unless the state checker asks for background playback,
            // in which case playback is handed over to the player service.
            boolean continuePlay = !stateChecker.shouldPlayInBackground();
            // The condition reduces to continuePlay || isExternalVideo: external videos always
            // pause here, and album videos go to the service only when the state checker asks for
            // background playback.
            if ((playInBackground && continuePlay) || continuePlay || isExternalVideo) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                // Half a second later, if the app has muted the stream, it is unmuted so the
                // stream is not left silent while the activity is away, and pendingUnmute tells
                // onResume to mute it again.
                videoView.postDelayed(() -> {
                    if (muted) {
                        pendingUnmute = true;
                        toggleMute();
                    }
                }, 500);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Releases the focus requested in onResume, using the same listener object.
                audioManager.abandonAudioFocus(focusListener);
            } else {
                startPlaybackService();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        synchronized (lock) {
            Log.e(TAG, "========》onResume");
            // MediaPlayerService.stop is called on every resume, before the mute state is read and
            // focus is requested.
            MediaPlayerService.stop(this);
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Muted is recomputed from the stream: volume 0 counts as muted, and on API 23 and
            // later so does the stream's mute flag.
            muted = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                muted = muted || audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
            }
            silenceView.setImageLevel(muted ? 1 : 0);
            // Transient focus is requested with the same listener that onPause abandons.
            audioManager.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // Only a resume after onPause reloads the source; the first onResume after onCreate
            // skips it because preparePlayer has already run.
            if (wasPaused) {
                if (fromNotification) {
                    fromNotification = false;
                }
                preparePlayer();
                // Restores the mute that onPause lifted: muted was just read as false, so the
                // toggle mutes the stream again.
                if (pendingUnmute) {
                    pendingUnmute = false;
                    toggleMute();
                }
            }
        }
    }

    /**
     * Scrubs while the finger moves sideways. The first move pauses playback and records the start
     * position, each later move steps scrubPosition by an amount that depends on speed, and
     * onGestureEnd seeks there and resumes.
     */
    @Override
    public void onHorizontalMove(boolean isLeft, float xVelocity) {
        Log.e(TAG, "isLeft:" + isLeft + " xVelocity:" + xVelocity);

        if (!videoController.showing) {
            videoController.show(Integer.MAX_VALUE);
        }

        if ((gestureMode.get() <= GESTURE_MODE_NULL)
                || gestureMode.get() == GESTURE_MODE_PROGRESS) {

            if (gestureMode.get() == GESTURE_MODE_NULL) {
                gestureMode.set(GESTURE_MODE_PROGRESS);
            }
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            int duration = videoView.getDuration();
            if (scrubPosition == 0) {
                scrubPosition = videoView.getCurrentPosition();
            }

            // Speed tiers: above 300 steps 4000 ms, 200 up to 300 steps 3000, 100 up to 200 steps
            // 2000, and below 100 steps 1000.
            float absVelocity = Math.abs(xVelocity);
            int unitsPerTick = 1000;
            if (absVelocity > 300) {//最大档，最快速度
                unitsPerTick = 4000;  // 4 seconds per tick.
            } else if (absVelocity >= 200) {//中间档，中间速度
                unitsPerTick = 3000;  // 3 seconds per tick.
            } else if (absVelocity >= 100) {//最小档，最慢速度
                unitsPerTick = 2000;
            }

            // Clamped to 0..duration: at 10000 of a 12000 ms video, a fast right move of 4000
            // gives 14000, which is held at 12000.
            if (!isLeft) {//seek step >>>>>>>>>>>>
                scrubPosition += unitsPerTick;
                if (scrubPosition > duration) {
                    scrubPosition = duration;
                }
            } else {
                //seek step <<<<<<<<<<<<
                scrubPosition -= unitsPerTick;
                if (scrubPosition < 0) {
                    scrubPosition = 0;
                }
            }

            seekPosition = scrubPosition;
            // The seek and the label and bar updates are posted to the controller. The seek bar
            // uses a 0 to 1000 scale, so 3000 of 12000 ms gives 250, and a zero duration gives 0.
            videoController.post(() -> {
                try {
                    videoView.seekTo(seekPosition);
                    videoController.playedTimeTv.
                            setText(videoController.
                                    formatTime(seekPosition));
                    int progress = duration != 0
                            ? (int) (scrubPosition * 1000L / duration) : 0;
                    videoController.seekBar.setProgress(progress);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onPlaybackStart() {
    }

    /**
     * Switches to the manager's new item. The view is paused now, and the posted block loads the
     * path, starts it and shows the controls with no timeout, under the same lock as onPause and
     * onResume. External videos ignore the callback.
     */
    @Override
    public void onVideoChanged(VideoFileData data) {
        if (isExternalVideo) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        videoView.invalidate();
        // videoPath is updated before the post, and the posted block reads the field when it runs.
        videoPath = data.path;
        try {
            videoView.post(() -> {
                synchronized (lock) {
                    videoView.setVideoPath(videoPath);
                    videoView.start();
                    videoView.setRender(2);
                    videoController.playing = true;
                    videoController.show(Integer.MAX_VALUE);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onTitleChanged(String title) {
        setTitle(title);
    }

    /**
     * Each call moves the music stream one system step up or down and shows the system volume
     * panel; the move is ignored while another gesture type owns gestureMode.
     */
    @Override
    public void onVolumeMove(boolean isRight) {
        if (gestureMode.get() > GESTURE_MODE_NULL && gestureMode.get() != GESTURE_MODE_VOLUME) {
            return;
        }
        if (gestureMode.get() == GESTURE_MODE_NULL) {
            gestureMode.set(GESTURE_MODE_VOLUME);
        }
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return;
            }
        }

        if (muted) {
            // Set mute to false at the first adjustment.
            muted = false;
            silenceView.setImageLevel(0);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
        }
        if (isRight) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    public void onPlaybackEnd() {
        pausePlayback();
    }

    /**
     * Steps the window brightness by 0.05 per call, kept within 0 to 1, and shows it as a percent:
     * 0.2 moved up becomes about 0.25, shown as roughly 25 percent.
     */
    @Override
    public void onBrightnessMove(boolean isUp) {

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The hint becomes visible, showing the window's current override, before the mode check,
        // so it also appears while another gesture owns the mode.
        if (brightnessText.getVisibility() == View.INVISIBLE) {
            int per = (int) (params.screenBrightness * 100f);
            String text = getString(R.string.brightness_hint) + per + "%";
            brightnessText.setText(text);
            brightnessText.setVisibility(View.VISIBLE);
        }

        if ((gestureMode.get() <= GESTURE_MODE_NULL)
                || gestureMode.get() == GESTURE_MODE_BRIGHTNESS) {

            if (gestureMode.get() == GESTURE_MODE_NULL) {
                gestureMode.set(GESTURE_MODE_BRIGHTNESS);
            }
            // Any brightness change leaves night mode, and onGestureEnd stores the night flag as
            // false.
            if (nightMode) {
                // Quit night mode.
                nightMode = false;
                nightModeView.setImageLevel(1);
            }
            if (isUp) {
                brightness += 0.05f;
                if (brightness > 1.0f) {
                    brightness=1.0f;
                }
            } else {
                brightness -= 0.05f;
                if (brightness < 0) {
                    brightness = 0;
                }
            }
            params.screenBrightness = brightness;
            getWindow().setAttributes(params);
            int per = (int) (brightness * 100f);
            String text = getString(R.string.brightness_hint) + per + "%";
            brightnessText.setText(text);
        }
    }

    /**
     * Finishes whichever gesture owns the mode. A scrub seeks to its final position, resumes only
     * if the controller was playing, and resets scrubPosition; a brightness change is saved to
     * preferences and its hint hidden. Volume needs nothing here, and the mode then returns to
     * none.
     */
    @Override
    public void onGestureEnd() {
        if (gestureMode.get() == GESTURE_MODE_PROGRESS) {
            videoView.seekTo(seekPosition);
            if (videoController.playing) {
                videoView.start();
            }
            scrubPosition = 0;
            videoController.show(5000);
        } else if (gestureMode.get() == GESTURE_MODE_BRIGHTNESS) {
            SharedPreferences pref = getSharedPreferences("Pref", Context.MODE_PRIVATE);
            pref.edit().putFloat("brightness", brightness).apply();
            pref.edit().putBoolean("night", false).apply();
            brightnessText.setVisibility(View.INVISIBLE);
        }
        if (gestureMode.get() > GESTURE_MODE_NULL) {
            gestureMode.set(GESTURE_MODE_NULL);
        }
    }

    /**
     * Flips muted and applies it to both the system music stream and the icon, where level 1 is
     * the muted icon; onClick, onPause and onResume all go through here.
     */
    public final void toggleMute() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        muted = !muted;
        silenceView.setImageLevel(muted ? 1 : 0);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs when the activity handles configuration changes itself, keeping isLandscape in step for
     * the Back handling in onKeyUp.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true without inflating any items, so the menu is empty; the home button is handled
     * in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Without background playback, a new thread stops and releases the view, clears the service's
     * player and then ends the native profile begun in the static block. The receiver is
     * unregistered in either case.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "========》onDestroy");
        if (!stateChecker.shouldPlayInBackground()) {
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
        unregisterReceiver(receiver);
        // When the service isn't running, job 22019 is cancelled and the "key_item_timer" counter
        // is reset to 0.
        if (!MediaPlayerService.isRunning.get()) {
            JobScheduler jobScheduler = (JobScheduler)
                    getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(22019);
            SharedPreferences pref = getSharedPreferences("Pref", Context.MODE_PRIVATE);
            pref.edit().putInt("key_item_timer", 0).apply();
        }
    }

    /**
     * The action bar's up button finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.e(TAG, "========》onRestart");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            Log.e(TAG, "savedInstanceState is not null");
            // Nothing saves these keys, so missing values keep the position and play flag that
            // onCreate restored.
            seekPosition = savedInstanceState.getInt("seek", seekPosition);
            videoController.playing = savedInstanceState.getBoolean("isPlay", videoController.playing);
            // The seek is applied to the view immediately, and seekPosition also keeps the value
            // for the next preparePlayer.
            videoView.seekTo(seekPosition);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "========》onStart");
    }

    /**
     * When background playback was flagged but the state checker no longer asks for it, the flag
     * is cleared and the view paused.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playInBackground) {
            if (!stateChecker.shouldPlayInBackground()) {
                playInBackground = false;
                videoView.pause();
            }
        }
        Log.e(TAG, "========》onStop");
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts arrive only while the
     * activity exists.
     */
    public class PlaybackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String pauseAction = getPackageName() + ".PAUSE";
            String action = intent.getAction();
            if (action != null) {
                if (pauseAction.equals(action)) {
                    // Only handled while the player service isn't running.
                    if (MediaPlayerService.isRunning.get()) {
                        return;
                    }
                    // Pausing here records the position, lets the screen sleep and marks the
                    // controller stopped; a view that isn't playing is left alone.
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                        long pos = videoView.getCurrentPosition();
                        VideoFileData video = PlaybackManager.getInstance(videoView.getContext()).currentVideo;
                        td2.a(videoView.getContext(), video, pos);
                        videoController.setKeepScreenOn(false);
                        pausePlayback();
                        Log.e(TAG, "Timer--->onReceive:" + action);
                    }
                } else {
                    switch (action) {
                        case Intent.ACTION_SCREEN_ON:
                            Log.e(TAG, "ACTION_SCREEN_ON");
                            break;
                        case Intent.ACTION_SCREEN_OFF:
                            Log.e(TAG, "ACTION_SCREEN_OFF");
                            break;
                        case Intent.ACTION_USER_PRESENT:
                            Log.e(TAG, "ACTION_USER_PRESENT");
                            break;
                    }
                }
            }
        }
    }
}
