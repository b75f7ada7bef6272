/*
 * An overlay of playback controls (seek bar, times, lock, previous, play, next and full-screen
 * buttons) that drives a MediaPlayerControl. show and hide fade the hideable views in and out,
 * switch the system bars, and start or stop progressRunnable, which refreshes the seek bar and
 * times once per second of playback; hideRunnable hides the controls after the timeout given to
 * show. In lock mode only the lock button is shown or hidden. hide and the play button call the
 * player without a null check, so setMediaPlayer must be called before either runs.
 */
package com.obsavel.ijkplayer_ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import common.module.player.controller.PlaybackController;

import media.player.ui.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class VideoController extends FrameLayout implements PlaybackController,
        View.OnClickListener {

    /**
     * Every constructor ends in initView, so the views, listeners and seek bar range exist however
     * the controller is created.
     */
    public VideoController(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public VideoController(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public VideoController(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context);
    }

    public VideoController(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);
        initView(context);
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
    }

    /**
     * Only changes whether the two buttons accept clicks; their visibility is left alone.
     */
    public void setEnablePreviousNextBtn(boolean enableBtn) {
        previousButton.setEnabled(enableBtn);
        nextButton.setEnabled(enableBtn);
    }

    @Override
    public void setAnchorView(View anchor) {

    }

    /**
     * timeout is in milliseconds; 0 leaves the controls up until hide is called.
     */
    @Override
    public void show(int timeout) {
        // Showing views and system bars only when hidden avoids restarting the fade animations on
        // every call, while the icon, refresh and timer below still run each time.
        if (!showing) {
            showing = true;
            updateProgress();
            // Clears the flags that hide the navigation and status bars but keeps the
            // layout-fullscreen and layout-stable flags, so the bars come back without the content
            // being laid out again.
            setSystemUiVisibility(getSystemUiVisibility()
                    & ~SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    & ~SYSTEM_UI_FLAG_FULLSCREEN
                    & ~SYSTEM_UI_FLAG_IMMERSIVE
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (!locked) {
                if (actionBar != null) {
                    actionBar.show();
                }
                for (View v : hideableViews) {
                    showView(v);
                }
            } else {
                showView(lockButton);
            }
        }

        // Level 1 and 0 pick the two images of the play icon's level drawable, following the
        // playing flag rather than asking the player.
        playButton.setImageLevel(playing ? 1 : 0);

        // Restarts the once-per-second refresh; it stops on its own when the controls are hidden,
        // dragging or paused.
        post(progressRunnable);

        Log.e(tag, "show");
        if (timeout != 0) {
            // Any pending auto-hide is cancelled first so only the latest timeout takes effect.
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, timeout);
        }
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * 隐藏控制器
     */
    @Override
    public synchronized void hide() {
        // A second call while already hidden returns here, so the fade-out and flag change run
        // once per show.
        if (!showing) {
            return;
        }
        showing = false;
        removeCallbacks(progressRunnable);

        Log.e(tag, "hide");
        if (actionBar != null) {
            actionBar.hide();
        }

        if (!locked) {
            for (View v : hideableViews) {
                hideView(v);
            }
        } else {
            hideView(lockButton);
        }

        player.getCurrentPosition();
        player.getDuration();

        // Replaces the whole flag set: status bar hidden and immersive so the video covers the
        // screen while the controls are gone.
        setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | SYSTEM_UI_FLAG_LAYOUT_STABLE
                | SYSTEM_UI_FLAG_IMMERSIVE);

    }

    /**
     * Example: 3,725,000 ms is 3725 s, giving 1 hour, 62 % 60 = 2 minutes and 5 seconds, so
     * "1:02:05"; 65,000 ms has no hours and gives "01:05".
     */
    public String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;

        // formatter writes into formatBuilder, so it is emptied first or the new time would be
        // appended to the last one.
        formatBuilder.setLength(0);
        return hours > 0 ?
                formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Called once from each constructor. The views found here must all exist in video_controller,
     * since their listeners are set without null checks.
     */
    public void initView(Context context) {
        setKeepScreenOn(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true inflate returns this FrameLayout, so root's first child is the
        // layout's top view.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.video_controller, this, true);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        playedTimeTv = (TextView) findViewById(R.id.playedTimeTv);
        totalTimeTv = (TextView) findViewById(R.id.totalTimeTv);

        lockButton = (ImageView) findViewById(R.id.lockOperationIv);
        previousButton = (ImageView) findViewById(R.id.previousIv);
        playButton = (ImageView) findViewById(R.id.playIv);
        nextButton = (ImageView) findViewById(R.id.nextIv);
        fullScreenButton = (ImageView) findViewById(R.id.fullScreenIv);

        lockButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        // 添加可隐藏的视图
        ViewGroup hideView = (ViewGroup) root.getChildAt(0);
        // Every child of that first view becomes hideable and starts hidden, so the controls
        // appear only after show.
        for (int i = 0, z = hideView.getChildCount(); i < z; ++i) {
            addHideableView(hideView.getChildAt(i));
        }

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Progress is kept in thousandths of the duration, matching updateProgress and the seek
        // calculation below.
        seekBar.setMax(1000);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }
                // The product is done in long: for a 7,200,000 ms video at progress 500 it is
                // 3,600,000,000, past the int range, and dividing by 1000 gives 3,600,000 ms.
                long newposition = (long) player.getDuration() * progress / 1000;
                Log.e(tag, "progress: " + progress + " newposition:" + newposition);
                player.seekTo((int) newposition);
                if (playedTimeTv != null) {
                    playedTimeTv.setText(formatTime((int) newposition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the controls up for an hour while the thumb is held, far longer than any
                // drag.
                show(3600000);

                // dragging makes updateProgress return early so the player's position does not
                // move the thumb under the finger.
                dragging = true;

                removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // dragging is cleared first, otherwise updateProgress below would return without
                // refreshing.
                dragging = false;
                updateProgress();
                // Integer.MAX_VALUE as the timeout leaves the controls up for about 24 days, in
                // effect until hidden by other code.
                show(Integer.MAX_VALUE);
                post(progressRunnable);
            }
        });
    }

    /**
     * The {@code ActionBar}on which this videocontroller will effect changes.
     */
    public ActionBar actionBar;

    /**
     * Brings the new action bar in line with the controller's current showing state at once.
     */
    public void setSupportActionBar(@NonNull ActionBar actionBar) {
        this.actionBar = actionBar;
        if (showing) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Toggling the lock sets visibility directly without fading, and the lock button itself
        // stays visible.
        if (id == R.id.lockOperationIv) {
            locked = !locked;
            lockButton.setImageLevel(locked ? 1 : 0);

            Toast.makeText(getContext(), locked ? R.string.lock_screen_btn : R.string.unlocked_screen_btn, Toast.LENGTH_SHORT).show();

            // 隐藏或显示多余视图
            for (View v1 : hideableViews) {
                // The lock button is skipped so it remains reachable to unlock.
                if (v1.getId() == R.id.lockOperationIv)
                    continue;
                v1.setVisibility(locked ? View.GONE : View.VISIBLE);
            }
            // 隐藏播放进度条
            fullScreenButton.setVisibility(locked ? View.GONE : View.VISIBLE);
            // These views are set one by one as well, since the loop above covers only the
            // hideable views.
            totalTimeTv.setVisibility(locked ? View.GONE : View.VISIBLE);
            playedTimeTv.setVisibility(locked ? View.GONE : View.VISIBLE);
            seekBar.setVisibility(locked ? View.GONE : View.VISIBLE);
            playButton.setVisibility(locked ? View.GONE : View.VISIBLE);
            previousButton.setVisibility(locked ? View.GONE : View.VISIBLE);
            nextButton.setVisibility(locked ? View.GONE : View.VISIBLE);
            if (actionBar != null) {
                if (locked) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }

            // The outside listener runs after locked has changed, so it sees the new state.
            if (lockListener != null) {
                lockListener.onClick(v);
            }
        } else if (id == R.id.playIv) {
            // The player's own state decides whether to pause or start; the playing field is then
            // updated to match for the icon.
            if (player.isPlaying()) {
                player.pause();
                playing = false;
                setKeepScreenOn(false);
                // Pausing clears the "though_play" flag in the "Pref" preferences when it is set;
                // starting leaves it alone.
                if (getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE).getBoolean("though_play", false)) {
                    getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE).edit().putBoolean("though_play", false).apply();
                }
            } else {
                setKeepScreenOn(true);
                player.start();
                playing = true;
            }
            // Refreshes the play icon and keeps the controls up after the tap.
            show(Integer.MAX_VALUE);
        } else if (id == R.id.fullScreenIv) {
            if (fullScreenListener != null) {
                fullScreenListener.onClick(v);
            }
        } else if (id == R.id.previousIv) {
            if (previousListener != null) {
                previousListener.onClick(v);
            }
        } else if (id == R.id.nextIv) {
            if (nextListener != null) {
                nextListener.onClick(v);
            }
        }

    }

    /**
     * All four are null until set, and onClick then ignores the matching button.
     */
    public View.OnClickListener previousListener;
    public View.OnClickListener nextListener;
    public View.OnClickListener fullScreenListener;
    public View.OnClickListener lockListener;

    public void setmPreviousListener(View.OnClickListener listener) {
        this.previousListener = listener;
    }

    public void setmNextListener(View.OnClickListener listener) {
        this.nextListener = listener;
    }

    public void setmFullScreenListener(View.OnClickListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }



    public void setmOnLockButtonListener(View.OnClickListener lockListener) {
        this.lockListener = lockListener;
    }


    public final String tag = VideoController.class.getSimpleName();

    /**
     * Set through setMediaPlayer; null until then.
     */
    public MediaController.MediaPlayerControl player;
    public ImageView fullScreenButton;
    public ImageView lockButton;
    public ImageView previousButton;
    public ImageView playButton;
    public ImageView nextButton;
    public SeekBar seekBar;
    public TextView playedTimeTv;
    public TextView totalTimeTv;
    /**
     * 是否显示。
     */
    public boolean showing = false;

    /**
     * 播放拖动改变播放进度
     */
    public boolean dragging = false;
    /**
     * 是否播放。
     */
    public boolean playing = true;

    /**
     * Monitor held while reading position and duration in updateProgress so the two are read
     * together.
     */
    public final Object lock = new Object();

    /**
     * 延时等待，自动隐藏任务。
     */
    public final Runnable hideRunnable = new Runnable() {
        // Posted by show with its timeout and removed before each new one.
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Updates once, then reposts itself only while the controls are shown, not being dragged and
     * the player is playing; any of these failing ends the loop until show or a finished drag
     * posts it again.
     */
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int position = updateProgress();
            if (!dragging && showing && player != null && player.isPlaying()) {
                // The delay aims the next run at the next whole second of playback: at 12,300 ms
                // it waits 700 ms, so the played time changes on the second.
                postDelayed(this, 1000 - (position % 1000));
            }
        }
    };

    /**
     * Formatter for the played and total time text.
     */
    public StringBuilder formatBuilder; // 格式
    public Formatter formatter; // 格式化
    /**
     * True in lock mode, where show and hide affect only the lock button.
     */
    public boolean locked = false;

    /**
     * A null view is ignored.
     */
    public void addHideableView(View view) {
        if (view == null) {
            return;
        }
        // In the layout editor the views stay visible so the design preview shows them.
        if (!isInEditMode()) {
            view.setVisibility(GONE);
        }
        hideableViews.add(view);
    }

    /**
     * Controller中所有可隐藏的view
     */
    public ArrayList<View> hideableViews = new ArrayList<View>();

    /**
     * 显示视图。<br/>
     * 显示视图和透明为1动画。
     *
     * @param view
     */
    public final void showView(final View view) {
        // Alpha is set to 0 before fading in, so the view starts hidden even if it was partly
        // visible.
        view.setAlpha(0);
        view.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Visibility is set when the fade starts, so a GONE view takes its space only once
                // animating.
                view.setVisibility(VISIBLE);
            }
        }).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * 隐藏视图。<br/>
     * 视图透明度为0和隐藏视图动画。
     *
     * @param view
     */
    public final void hideView(final View view) {
        // The view turns GONE only when the 200 ms fade ends, freeing its space then.
        view.animate().alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(GONE);
                    }
                }).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * Returns the current position in milliseconds, or 0 when no player is set or the thumb is
     * being dragged, in which case nothing is updated.
     */
    public int updateProgress() {
        if (player == null || dragging) {
            return 0;
        }
        int position;
        int duration;
        synchronized (lock) {
            position = player.getCurrentPosition();
            duration = player.getDuration();
        }
        if (seekBar != null) {
            // A duration of 0 or less leaves the thumb where it is; otherwise, for example, 90,000
            // ms of 360,000 ms gives 250 of 1000.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            // Buffer percentage runs 0 to 100, so times 10 it fits the 0 to 1000 range of the bar.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (totalTimeTv != null)
            totalTimeTv.setText(formatTime(duration));
        if (playedTimeTv != null)
            playedTimeTv.setText(formatTime(position));

        return position;
    }
}
