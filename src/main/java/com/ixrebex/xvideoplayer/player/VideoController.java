/*
 * Draws playback controls over a video: a seek bar with played and total time, play/pause,
 * previous, next, full-screen and a lock button. show() fades the controls in, brings back the
 * system bars and schedules hideRunnable, and hide() fades them out and sets the fullscreen and
 * immersive flags. progressUpdater refreshes the seek bar about once per second while the controls
 * are shown and the player runs. A separate RxJava timer reads the player position every 500 ms
 * and hands the matching subtitle text to a SubtitleTextListener. setMediaPlayer must be called
 * before any seek, play or subtitle action.
 */
package com.ixrebex.xvideoplayer.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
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

import logging.android.util.Logger;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.analytics.EventTracker;
import com.ixrebex.xvideoplayer.settings.AppRater;
import com.ixrebex.xvideoplayer.util.FileUtils;
import com.ixrebex.xvideoplayer.util.PrefStore;
import com.ixrebex.xvideoplayer.widget.media.IMediaController;
import com.github.dnbn.submerge.api.subtitle.common.TimedLine;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoController extends FrameLayout implements IMediaController {

  /**
   * Filled by ButterKnife.bind in init through VideoController_ViewBinding; each bound view is
   * null before that and after that binding's unbind.
   */
  @BindView(R.id.seekBar)
  SeekBar mProgress;
  @BindView(R.id.playedTimeTv)
  TextView mCurrentTime;
  @BindView(R.id.totalTimeTv)
  TextView mEndTime;
  @BindView(R.id.lockOperationIv)
  ImageView mLockOperationIv;
  @BindView(R.id.previousIv)
  ImageView mPreviousIv;
  @BindView(R.id.playIv)
  ImageView mPlayIv;
  @BindView(R.id.nextIv)
  ImageView mNextIv;
  @BindView(R.id.fullScreenIv)
  ImageView mFullScreenIv;
  /**
   * Starts true, so the play icon shows its playing level before the first toggle; togglePlayback
   * flips it together with the player.
   */
  public boolean playing = true;
  /**
   * Shared buffer for formatTime: it is cleared and reused on each call, so each returned String
   * must be taken before the next call.
   */
  StringBuilder formatBuilder;
  Formatter formatter;
  public boolean locked;
  MediaController.MediaPlayerControl mediaPlayer;
  /**
   * True while the user drags the seek bar; it stops updateProgress and updateSubtitle from
   * reading the position during a drag.
   */
  private boolean seeking;
  private boolean controlsShown;
  /**
   * Makes the position and duration reads in updateProgress and the position read in
   * updateSubtitle, which runs on an Rx computation thread, exclusive of each other.
   */
  private final Object positionLock = new Object();
  private ActionBar supportActionBar;
  private final Runnable hideRunnable = () -> hide();
  private final Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      int position = updateProgress();
      // Reschedules itself to land on the next whole second of playback, e.g. position 12345 ms
      // gives a delay of 1000 - 345 = 655 ms. The chain ends when a drag starts, the controls hide
      // or playback stops; show and onStopTrackingTouch restart it.
      if (!seeking && controlsShown && mediaPlayer != null && mediaPlayer.isPlaying()) {
        postDelayed(this, 1000 - (position % 1000));
      }
    }
  };
  /**
   * Holds the children of the layout's first child, collected in init; these are the views faded
   * in and out together.
   */
  private ArrayList<View> controlViews = new ArrayList<>();
  private View.OnClickListener fullScreenListener;
  private View.OnClickListener previousListener;
  private View.OnClickListener nextListener;
  private View.OnClickListener lockListener;
  private Disposable subscription;
  ArrayList<TimedLine> subtitleLines;
  SubtitleTextListener subtitleListener;
  public VideoController(Context context) {
    super(context);
    init(context);
  }

  public VideoController(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public VideoController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  public void init(Context context) {
    setKeepScreenOn(true);
    // Inflating with attachToRoot true returns this view itself, so getChildAt(0) below is the
    // first top-level child of the inflated layout.
    ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.video_controller, this, true);
    ButterKnife.bind(this, view);

    ViewGroup bottomLayout = (ViewGroup) view.getChildAt(0);
    int count = bottomLayout.getChildCount();
    // Each child starts GONE, except in the layout editor, so the controls stay hidden until the
    // first show.
    for (int i = 0; i < count; i++) {
      View controlView = bottomLayout.getChildAt(i);
      addControlView(controlView);
    }
    formatBuilder = new StringBuilder();
    formatter = new Formatter(formatBuilder, Locale.getDefault());

    // A range of 0 to 1000 makes seek bar progress a per-mille fraction of the duration.
    mProgress.setMax(1000);
    mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onStartTrackingTouch(SeekBar seekBar) {
        // One hour keeps the controls from hiding during the drag, and the updater is stopped so
        // it does not move the thumb under the finger.
        show(3600_000);
        seeking = true;
        removeCallbacks(progressUpdater);
      }

      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) return;
        long duration = mediaPlayer.getDuration();
        // Scales per-mille progress to milliseconds in long arithmetic, e.g. progress 250 of a
        // 120000 ms video gives 30000 ms.
        long newposition = (duration * progress) / 1000L;
        Logger.log("progress: " + progress + " newposition:" + newposition);
        mediaPlayer.seekTo((int) newposition);
        if (mCurrentTime != null) mCurrentTime.setText(formatTime((int) newposition));
      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {
        if (seeking) {
          EventTracker.getInstance(getContext()).logEvent("PLAYER_SCREEN_PROGRESS_BAR",
              VideoController.class.getSimpleName());
        }
        seeking = false;
        updateProgress();
        // After the drag the controls stay up with no practical timeout, and the once-per-second
        // updater resumes.
        show(Integer.MAX_VALUE);
        post(progressUpdater);

      }
    });
  }

  /**
   * Gives h:mm:ss only when at least an hour is present, otherwise mm:ss; e.g. 3725000 ms is 3725
   * s, so 1:02:05, while 65000 ms gives 01:05.
   */
  public String formatTime(int timeMs) {
    int totalSeconds = timeMs / 1000;

    int seconds = totalSeconds % 60;
    int minutes = (totalSeconds / 60) % 60;
    int hours = totalSeconds / 3600;

    formatBuilder.setLength(0);
    return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds)
        .toString()
        : formatter.format("%02d:%02d", minutes, seconds)
            .toString();
  }

  public int updateProgress() {
    // Returns 0 with no player or during a drag and leaves the seek bar and labels untouched.
    if (mediaPlayer == null || seeking) {
      return 0;
    }
    int position;
    int duration;
    synchronized (positionLock) {
      position = mediaPlayer.getCurrentPosition();
      duration = mediaPlayer.getDuration();
    }

    if (mProgress != null) {
      // With a zero or negative duration the thumb stays where it is; otherwise e.g. 30000 of
      // 120000 ms sets progress 250.
      if (duration > 0) {
        // use long to avoid overflow
        long pos = 1000L * position / duration;
        mProgress.setProgress((int) pos);
      }
      int percent = mediaPlayer.getBufferPercentage();
      // Buffer percentage, 0 to 100, is scaled by 10 onto the same 0 to 1000 range, so 40 percent
      // draws to 400.
      mProgress.setSecondaryProgress(percent * 10);
    }
    if (mEndTime != null) mEndTime.setText(formatTime(duration));
    if (mCurrentTime != null) mCurrentTime.setText(formatTime(position));
    return position;
  }

  @Override
  public boolean isShowing() {
    return controlsShown;
  }

  @Override
  public void setAnchorView(View view) {

  }

  @Override
  public void setMediaPlayer(MediaController.MediaPlayerControl player) {
    mediaPlayer = player;
  }

  @Override
  public void show(int timeout) {
    // The fade-in and the system-bar change happen only when the controls go from hidden to shown;
    // repeated calls just refresh the icon, restart the updater and reset the hide timer.
    if (!controlsShown) {
      controlsShown = true;
      updateProgress();
      // Clears the hide-navigation, fullscreen and immersive flags so the system bars return, and
      // keeps the layout-fullscreen and layout-stable flags.
      setSystemUiVisibility((getSystemUiVisibility() & ~SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~SYSTEM_UI_FLAG_FULLSCREEN
          & ~SYSTEM_UI_FLAG_IMMERSIVE) | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE);
      showViews();
    }
    updatePlayIcon();
    post(progressUpdater);
    Logger.log("show");
    // A timeout of 0 adds no hide and leaves any pending one in place; any other value replaces
    // the pending hide.
    if (timeout != 0) {
      removeCallbacks(hideRunnable);
      postDelayed(hideRunnable, timeout);
    }
  }

  private void showViews() {
    // When locked, only the lock button fades in and the action bar stays hidden.
    if (!locked) {
      if (supportActionBar != null) supportActionBar.show();
      for (View v : controlViews) {
        v.setAlpha(0);
        fadeIn(v);
      }
    } else {
      mLockOperationIv.setAlpha(0);
      fadeIn(mLockOperationIv);
    }
  }

  private void fadeIn(View v) {
    v.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // Hidden views sit GONE, so each must turn VISIBLE as the animation starts for the fade to
        // be seen.
        v.setVisibility(View.VISIBLE);
      }
    }).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
  }

  @Override
  public void show() {
    show(3000);
  }

  /**
   * Integer.MAX_VALUE ms is about 24.8 days, so the controls stay until hide is called directly.
   */
  public void showForever() {
    show(Integer.MAX_VALUE);
  }

  @Override
  public synchronized void hide() {
    if (!isShowing()) return;
    controlsShown = false;
    removeCallbacks(progressUpdater);
    Logger.log("hide");
    hideViews();
    // Sets the fullscreen and immersive flags that show clears and keeps the same layout flags in
    // both states.
    setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE
        | SYSTEM_UI_FLAG_FULLSCREEN);
  }

  private void hideViews() {
    // The action bar is hidden whether or not the controls are locked, which matches showViews
    // never showing it while locked.
    if (supportActionBar != null) supportActionBar.hide();
    if (!locked) {
      for (View v : controlViews) {
        fadeOut(v);
      }
    } else {
      fadeOut(mLockOperationIv);
    }
  }

  private void fadeOut(View v) {
    v.animate().alpha(0).setListener(new AnimatorListenerAdapter() {

      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // GONE at the end takes the faded views out of layout and touch handling, and fadeIn
        // depends on this state.
        v.setVisibility(View.GONE);
      }
    }).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
  }

  /**
   * hide others control views when video is locked, only show lock button
   */
  public void addControlView(View controlView) {
    if (controlView == null) return;
    // Skipped in the layout editor so previews show the controls.
    if (!isInEditMode()) controlView.setVisibility(View.GONE);
    controlViews.add(controlView);
  }

  public void updatePlayIcon() {
    // Level 1 is shown while playing and 0 when paused, so the play drawable must define both
    // levels.
    mPlayIv.setImageLevel(playing ? 1 : 0);
  }

  @Override
  public boolean isLocked() {
    return locked;
  }

  public void setSupportActionBar(ActionBar actionBar) {
    this.supportActionBar = actionBar;
    // Brings the new bar in line with the current controls state at once; actionBar must not be
    // null.
    if (isShowing()) actionBar.show();
    else actionBar.hide();
  }

  @OnClick({ R.id.lockOperationIv, R.id.previousIv, R.id.playIv, R.id.nextIv, R.id.fullScreenIv }) public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.lockOperationIv:
        // Locking hides each collected control except the lock button, plus each bound control by
        // name, and hides the action bar; unlocking shows them all again.
        locked = !locked;
        mLockOperationIv.setImageLevel(locked ? 1 : 0);
        Toast.makeText(getContext(), locked ? R.string.lock_screen_btn : R.string.unlocked_screen_btn, Toast.LENGTH_SHORT)
            .show();
        for (View v : controlViews) {
          if (v.getId() == R.id.lockOperationIv) continue;
          v.setVisibility(locked ? View.GONE : View.VISIBLE);
        }
        mFullScreenIv.setVisibility(locked ? View.GONE : View.VISIBLE);
        mEndTime.setVisibility(locked ? View.GONE : View.VISIBLE);
        mCurrentTime.setVisibility(locked ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(locked ? View.GONE : View.VISIBLE);
        mPlayIv.setVisibility(locked ? View.GONE : View.VISIBLE);
        mPreviousIv.setVisibility(locked ? View.GONE : View.VISIBLE);
        mNextIv.setVisibility(locked ? View.GONE : View.VISIBLE);
        if (supportActionBar != null) {
          if (locked) supportActionBar.hide();
          else supportActionBar.show();
        }

        // The external lock listener runs after the visibility changes, so it sees the new locked
        // value.
        if (lockListener != null) lockListener.onClick(view);
        EventTracker.getInstance(getContext())
            .logEvent("PLAYER_LOCK", VideoController.class.getSimpleName());
        break;
      case R.id.previousIv:
        if (previousListener != null) previousListener.onClick(view);
        EventTracker.getInstance(getContext())
            .logEvent("PLAYER_PREVIOUS", VideoController.class.getSimpleName());
        break;
      case R.id.playIv:
        // Pressing play keeps the controls up without a time limit instead of starting a 3 second
        // hide.
        togglePlayback();
        showForever();
        break;
      case R.id.nextIv:
        if (nextListener != null) nextListener.onClick(view);
        EventTracker.getInstance(getContext())
            .logEvent("PLAYER_NEXT", VideoController.class.getSimpleName());
        break;
      case R.id.fullScreenIv:
        if (fullScreenListener != null) fullScreenListener.onClick(view);
        EventTracker.getInstance(getContext())
            .logEvent("PLAYER_LOCK", VideoController.class.getSimpleName());
        break;
    }
  }

  private void togglePlayback() {
    // Pausing also stops subtitle polling and lets the screen turn off, while subtitleLines is
    // kept for the next resume.
    if (mediaPlayer.isPlaying()) {
      cancelSubtitleUpdate();
      mediaPlayer.pause();
      playing = false;
      setKeepScreenOn(false);
      EventTracker.getInstance(getContext()).logEvent("PLAYER_PAUSE",
          VideoController.class.getSimpleName());
      AppRater.setRatingPrompt(getContext(), false);

      // On pause, the though_play flag in the Pref preferences is reset to false if it was set.
      if (getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE).getBoolean("though_play", false)) {
        getContext().getSharedPreferences("Pref", Context.MODE_PRIVATE).edit().putBoolean("though_play", false).apply();
      }
    } else {
      // Polling restarts from the kept lines only if subtitles are switched on in PrefStore; with
      // null lines setSubtitles just stops polling.
      if (PrefStore.isSubtitleOpen(getContext())) setSubtitles(subtitleLines);
      EventTracker.getInstance(getContext()).logEvent("PLAYER_PLAY",
          VideoController.class.getSimpleName());
      setKeepScreenOn(true);
      mediaPlayer.start();
      playing = true;
    }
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

  public void setmOnLockButtonListener(View.OnClickListener listener) {
    this.lockListener = listener;
  }

  /**
   * Enables or disables previous and next together.
   */
  public void setEnablePreviousNextBtn(boolean enable) {
    mPreviousIv.setEnabled(enable);
    mNextIv.setEnabled(enable);
  }

  /**
   * Replaces any running poll; a null list stores no lines and leaves polling stopped.
   */
  public void setSubtitles(ArrayList<TimedLine> list) {
    cancelSubtitleUpdate();
    subtitleLines = list;

    if (list == null) {
      Logger.log("null list");
      return;
    }
    // interval ticks on the Rx computation scheduler and map runs there, so updateSubtitle and the
    // listener callback run off the main thread, and only the logging subscriber moves to it. The
    // first tick comes 500 ms after subscribe returns, by which time subscription holds this
    // chain.
    subscription = Observable.interval(500L, TimeUnit.MILLISECONDS).map(aLong -> {
      if (!subscription.isDisposed()) {
        updateSubtitle();
      }
      return aLong;
    }).subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(aLong -> Logger.log("onNext:" + aLong), error -> Logger.log("onError " + error));
  }

  public void cancelSubtitleUpdate() {
    // Disposing stops later ticks but keeps subtitleLines, unlike clearSubtitles.
    if (subscription != null) subscription.dispose();
  }

  /**
   * Stops polling and drops the timed lines, so a later resume does not bring them back.
   */
  public void clearSubtitles() {
    cancelSubtitleUpdate();
    subtitleLines = null;
  }

  private void updateSubtitle() {
    // The try covers the whole body because an exception escaping map would end the interval chain
    // through onError and stop all later subtitle updates.
    try {
      if (seeking || mediaPlayer == null) {
        Logger.log("not post");
        return;
      }
      int position;
      synchronized (positionLock) {
        position = mediaPlayer.getCurrentPosition();
      }
      boolean locate = false;
      List<String> textsToShow = new ArrayList<>();
      if (subtitleLines != null && subtitleLines.size() > 0) {
        for (TimedLine line : subtitleLines) {
          // Start and end are times of day turned from nanoseconds into milliseconds, e.g.
          // 00:01:02.500 becomes 62500 ms, to match the player position.
          long start = line.getTime().getStart().toNanoOfDay() / 1_000_000,
              end = line.getTime().getEnd().toNanoOfDay() / 1_000_000;
          // Start is inclusive and end exclusive, and the text of each overlapping line is
          // gathered.
          if (position >= start && position < end) {
            Logger.log("hit subtitle");
            locate = true;
            textsToShow.addAll(line.getTextLines());
          } else if (position < end) {
            break;
          }
        }
        if (!locate) {
          Logger.log("failed hit subtitle");
        }
        if (subtitleListener != null) {
          // An empty string is sent when nothing matches so the listener can clear the shown text;
          // with no lines at all the listener is not called.
          subtitleListener.onTextReady(locate ? FileUtils.joinWithoutBraces(textsToShow) : "");
        }
      }
    } catch (Throwable e) {
      // errors while updating the subtitle are ignored
    }
  }

  /**
   * Receives the joined subtitle text on each 500 ms tick that has lines, on the polling thread.
   */
  public interface SubtitleTextListener {
    void onTextReady(String text);
  }
  public void setSubtitleListener(SubtitleTextListener listener) {
    this.subtitleListener = listener;
  }
}
