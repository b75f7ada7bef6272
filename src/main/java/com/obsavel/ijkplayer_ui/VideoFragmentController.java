/*
 * Turns a media player into an on-screen control overlay, with play/pause, previous/next, speed,
 * full-screen, lock, time labels and a seek bar, all driving a MediaController.MediaPlayerControl.
 * show() reveals the controls, starts progressUpdater and schedules hideRunnable; hide() fades the
 * controls out and stops the updater. While the controls are up, progressUpdater keeps calling
 * updateProgress(), which moves the seek bar and time labels. The lock toggle hides every control
 * except the lock button, and show()/hide() then only fade that one button. setMediaPlayer must be
 * called before the user seeks or taps play, because those paths use mediaPlayer without a null
 * check.
 */
package com.obsavel.ijkplayer_ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import media.player.ui.R;
import media.player.ui.controller.IVideoController;
import media.player.ui.event.VideoEvent;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 带全屏功能
 */
public class VideoFragmentController extends FrameLayout implements IVideoController, View.OnClickListener {
    
    public final String tag = VideoFragmentController.class.getSimpleName();
    /**
     * Remembers the last play/pause choice so show() can pick the play icon level (1 while
     * playing, 0 when paused); it starts as true.
     */
    public boolean playing = true;
    
    /**
     * Makes show() and hide() change visibility only once per transition, and stops
     * progressUpdater from re-posting itself once the controls are hidden.
     */
    public boolean controlsShowing;
    public SeekBar seekBar;
    public TextView playedTimeTv;
    public TextView totalTimeTv;
    public ImageView lockOperationIv;
    public ImageView playIv;
    public ImageView previousIv;
    public ImageView nextIv;
    public ImageView fullScreenIv;
    public TextView speedTv;
    /**
     * Formatter writes into this builder, so formatTime clears it before each use; the builder and
     * formatter are created in init.
     */
    public StringBuilder formatBuilder;
    public Formatter formatter;
    public MediaController.MediaPlayerControl mediaPlayer;
    /**
     * Filled in init with each direct child of the inflated layout root; show/hide fade these
     * together unless locked.
     */
    public ArrayList<View> fadeViews = new ArrayList<>();
    /**
     * Held in updateProgress so position and duration are read as one pair.
     */
    public final Object syncLock = new Object();
    public View.OnClickListener fullScreenListener;
    public View.OnClickListener previousListener;
    public View.OnClickListener nextListener;
    public View.OnClickListener speedListener;
    public boolean locked;
    public View.OnClickListener lockButtonListener;
    public View actionBarView;
    /**
     * True while the user drags the seek bar; updateProgress then returns 0 without touching
     * views, and progressUpdater stops rescheduling.
     */
    public boolean seeking;
    
    /**
     * Posted with the timeout given to show(); show() removes the pending copy before posting a
     * new one, so only the latest timeout applies.
     */
    public final Runnable hideRunnable = this::hide;
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int pos = updateProgress();
            if (!seeking && controlsShowing && mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Reschedules for the next whole second of playback, for example pos 12345 gives
                // 1000 - 345 = 655 ms, so the labels tick near 13000; pos 0 gives a plain 1000 ms
                // wait.
                postDelayed(this, 1000 - (pos % 1000));
            }
        }
    };
    
    public void setSupportActionBar(@NonNull View actionBarView) {
        this.actionBarView = actionBarView;
        // Matches the current state at once, so later show/hide calls keep the bar in step with
        // the other controls.
        this.actionBarView.setVisibility(controlsShowing ? VISIBLE : GONE);
    }
    
    public void setEnablePreviousNextBtn(boolean flag) {
        previousIv.setEnabled(flag);
        nextIv.setEnabled(flag);
    }
    
    public VideoFragmentController(@NonNull Context context) {
        super(context);
        init(context);
    }
    
    public VideoFragmentController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public VideoFragmentController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    public VideoFragmentController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    
    /**
     * Runs from every constructor: keeps the screen on, inflates the layout into this view, caches
     * the child views, routes their clicks to onClick, and sets up the seek bar.
     */
    public void init(Context context) {
        
        setKeepScreenOn(true);
        // With attachToRoot true, inflate returns this controller, so the layout's own root view
        // is its child at index 0.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.video_controller, this, true);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        playedTimeTv = (TextView) findViewById(R.id.playedTimeTv);
        totalTimeTv = (TextView) findViewById(R.id.totalTimeTv);
        lockOperationIv = (ImageView) findViewById(R.id.lockOperationIv);
        previousIv = (ImageView) findViewById(R.id.previousIv);
        playIv = (ImageView) findViewById(R.id.playIv);
        nextIv = (ImageView) findViewById(R.id.nextIv);
        fullScreenIv = (ImageView) findViewById(R.id.fullScreenIv);
        speedTv = (TextView) findViewById(R.id.speedTv);
        lockOperationIv.setOnClickListener(this);
        previousIv.setOnClickListener(this);
        playIv.setOnClickListener(this);
        nextIv.setOnClickListener(this);
        fullScreenIv.setOnClickListener(this);
        speedTv.setOnClickListener(this);
        ViewGroup vroot = (ViewGroup) viewGroup.getChildAt(0);
        // Each direct child of the layout root becomes a fade view and starts hidden.
        for (int i = 0; i < vroot.getChildCount(); i++) {
            addFadeView(vroot.getChildAt(i));
        }
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        
        // A range of 0 to 1000 makes progress a per-mille share of the duration, whatever the clip
        // length.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                // Ignores changes made by updateProgress through setProgress, so those never seek
                // the player.
                if (!fromuser) {
                    return;
                }
                
                // Example: duration 200000 ms and progress 250 give 200000 * 250 / 1000 = 50000
                // ms; the long cast keeps the product from overflowing int on long clips.
                long newposition = (long) mediaPlayer.getDuration() * progress / 1000L;
                Log.e(tag, "progress: " + progress + " newposition:" + newposition);
                mediaPlayer.seekTo((int) newposition);
                if (playedTimeTv != null) {
                    playedTimeTv.setText(formatTime((int) newposition));
                }
            }
    
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // A one-hour timeout keeps the controls up during the drag; the updater is
                // cancelled so it does not move the thumb under the finger.
                show(3600000);
                seeking = true;
                removeCallbacks(progressUpdater);
            }
    
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // seeking must be cleared before updateProgress, or that call returns 0 without
                // refreshing; show(Integer.MAX_VALUE) then replaces the one-hour hide with one
                // about 24.8 days away.
                seeking = false;
                updateProgress();
                show(Integer.MAX_VALUE);
                post(progressUpdater);
            }
        });
        
    }
    
    public void addFadeView(View view) {
        // Null views are ignored; outside the layout editor each view is hidden at once so the
        // controls start invisible.
        if (view == null) {
            return;
        }
        if (!isInEditMode()) {
            view.setVisibility(GONE);
        }
        fadeViews.add(view);
    }
    
    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }
    
    @Override
    public void setAnchorView(View view) {
    
    }
    
    /**
     * Only the first call after a hide changes visibility; every call refreshes the play icon and
     * restarts the updater. A timeout of 0 leaves any pending hide in place.
     */
    @Override
    public void show(int timeout) {
        
        if (!controlsShowing) {
            controlsShowing = true;
        
            updateProgress();
            // & binds tighter than |, so the hide-navigation, fullscreen and immersive flags are
            // cleared to bring the system bars back, while the layout-fullscreen and layout-stable
            // flags are kept so the content does not reflow.
            setSystemUiVisibility(getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_FULLSCREEN & ~View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (!locked) {
                if (actionBarView != null) {
                    actionBarView.setVisibility(VISIBLE);
                }
                
                for (View view : fadeViews) {
                    fadeIn(view);
                }
            } else {
                fadeIn(lockOperationIv);
            }
            
        }
        playIv.setImageLevel(playing ? 1 : 0);
        post(progressUpdater);
        Log.e(tag, "show");
        // Example: show(3000) cancels any earlier pending hide and hides the controls 3 seconds
        // later.
        if (timeout != 0) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, timeout);
        }
    }
    
    /**
     * Does nothing when already hidden; otherwise it stops the updater, hides the action bar at
     * once, and fades out either every fade view or, when locked, only the lock button.
     */
    @Override
    public synchronized void hide() {
        if (!controlsShowing) {
            return;
        }
        controlsShowing = false;
    
        removeCallbacks(progressUpdater);
        Log.e(tag, "hide");
    
        if (actionBarView != null) {
            actionBarView.setVisibility(GONE);
        }
    
        if (!locked) {
            for (View view : fadeViews) {
                fadeOut(view);
            }
        } else {
            fadeOut(lockOperationIv);
        }
    
        if (mediaPlayer != null) {
            mediaPlayer.getCurrentPosition();
            mediaPlayer.getDuration();
        }
        
    }
    
    @Override
    public boolean isShowing() {
        return controlsShowing;
    }
    
    @Override
    public boolean isLocked() {
        return locked;
    }
    
    public void setmOnLockButtonListener(View.OnClickListener listener) {
        this.lockButtonListener = listener;
    }
    
    /**
     * @return current time;
     */
    public int updateProgress() {
        // Returns the current position in ms after mapping it onto the 0..1000 seek range and
        // updating both time labels. It returns 0 with no view changes when there is no player or
        // a drag is in progress.
        if (mediaPlayer == null || seeking) {
            return 0;
        }
        
        int position;
        int duration;
        
        synchronized (syncLock) {
            position = mediaPlayer.getCurrentPosition();
            duration = mediaPlayer.getDuration();
        }
        if (seekBar != null) {
            // An unknown or zero duration leaves the thumb where it is; for example, position
            // 90000 and duration 360000 give 250.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = mediaPlayer.getBufferPercentage();
            // Buffer percent 0..100 is scaled by 10 onto the same 0..1000 range, so 45% fills to
            // 450.
            seekBar.setSecondaryProgress(percent * 10);
            
        }
        
        if (totalTimeTv != null) {
            totalTimeTv.setText(formatTime(duration));
        }
        if (playedTimeTv != null) {
            playedTimeTv.setText(formatTime(position));
            
        }
        return position;
    }
    
    //转换成播放时间
    public String formatTime(int timeMs) {
        // Example: 3725000 ms is 3725 s, which formats as 1:02:05; 65000 ms has zero hours and
        // formats as 01:05.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Formatter appends to the shared builder, so it is cleared here; toString copies the
        // text, so later calls do not change earlier results.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Lock toggle: flips the state and icon, shows a toast, hides or shows every other fade
        // view and each named control plus the action bar, then passes the same view to
        // lockButtonListener.
        if (id == R.id.lockOperationIv) {
            locked = !locked;
            lockOperationIv.setImageLevel(locked ? 1 : 0);
            Toast.makeText(getContext(), locked ? R.string.lock_screen_btn : R.string.unlocked_screen_btn, Toast.LENGTH_SHORT).show();
            for (View view : fadeViews) {
                if (view.getId() != R.id.lockOperationIv) {
                    view.setVisibility(locked ? GONE : VISIBLE);
                }
            }
            fullScreenIv.setVisibility(locked ? GONE : VISIBLE);
            totalTimeTv.setVisibility(locked ? GONE : VISIBLE);
            playedTimeTv.setVisibility(locked ? GONE : VISIBLE);
            seekBar.setVisibility(locked ? GONE : VISIBLE);
            playIv.setVisibility(locked ? GONE : VISIBLE);
            previousIv.setVisibility(locked ? GONE : VISIBLE);
            nextIv.setVisibility(locked ? GONE : VISIBLE);
            speedTv.setVisibility(locked ? GONE : VISIBLE);
            if (actionBarView != null) {
                if (locked) {
                    actionBarView.setVisibility(GONE);
                } else {
                    actionBarView.setVisibility(VISIBLE);
                }
            }
            if (lockButtonListener != null) {
                lockButtonListener.onClick(v);
            }
            return;
        } else if (id == R.id.playIv) {
            // Pausing also lets the screen turn off and clears the "though_play" preference if it
            // is set; starting keeps the screen on again.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playing = false;
                setKeepScreenOn(false);
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);
                boolean isThroughPlay = sharedPreferences.getBoolean("though_play", false);
                if (isThroughPlay) {
                    sharedPreferences.edit().putBoolean("though_play", false).apply();
                }
            } else {
                setKeepScreenOn(true);
                mediaPlayer.start();
                playing = true;
            }
            // Refreshes the play icon and keeps the controls up with no practical auto-hide.
            show(Integer.MAX_VALUE);
            return;
        } else if (id == R.id.fullScreenIv) {
            // The full-screen, previous and next buttons only forward the click; with no listener
            // set they do nothing.
            if (fullScreenListener == null) {
                return;
            }
            fullScreenListener.onClick(v);
            return;
        } else if (id == R.id.previousIv) {
            if (previousListener == null) {
                return;
            }
            previousListener.onClick(v);
    
        } else if (id == R.id.nextIv) {
            if (nextListener == null) {
                return;
            }
            nextListener.onClick(v);
        } else if (id == R.id.speedTv) {
            // The event is posted before the listener check, so EventBus subscribers receive it
            // even when no speedListener is set.
            EventBus.getDefault().post(new VideoEvent(10004, null));
            if (speedListener == null) {
                return;
            }
            speedListener.onClick(v);
            return;
        }
    }
    
    public void setmSpeedListener(OnClickListener speedListener) {
        this.speedListener = speedListener;
    }
    
    public void setmFullScreenListener(OnClickListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }
    
    public void setmPreviousListener(OnClickListener previousListener) {
        this.previousListener = previousListener;
    }
    
    public void setmNextListener(OnClickListener nextListener) {
        this.nextListener = nextListener;
    }
    
    public final void fadeIn(final View view) {
        // Alpha is reset to 0 so the fade always starts from clear; the view becomes VISIBLE when
        // the 200 ms animation starts, because it may be GONE from an earlier fade-out.
        view.setAlpha(0f);
        ViewPropertyAnimator animator = view.animate()
                .alpha(1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        view.setVisibility(VISIBLE);
                    }
                })
                .setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }
    
    public final void fadeOut(final View view) {
        // The view stays laid out while it fades over 200 ms and only becomes GONE when the
        // animation ends.
        ViewPropertyAnimator animator = view.animate()
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                    }
                })
                .setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }
    
}
