/*
 * Connects a VideoController to its inflated controls. The constructor finds the seek bar, the two
 * time labels and the lock, previous, play, next and full-screen icons and stores each in the
 * controller's fields. It routes the icons' clicks to onViewClicked(View), which switches on the
 * view id. unbind() clears those fields and listeners once, and a second call throws.
 */
package com.ixrebex.xvideoplayer.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrebex.xvideoplayer.R;

/**
 * Keeps the five clickable views so unbind can remove their listeners; target is null once
 * unbound.
 */
public class VideoController_ViewBinding implements Unbinder {
  private VideoController target;

  private View lockOperationView;

  private View previousView;

  private View playView;

  private View nextView;

  private View fullScreenView;

  public VideoController_ViewBinding(final VideoController target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has a different type, so
    // the controller's fields are never left null after construction.
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mProgress'", SeekBar.class);
    target.mCurrentTime = Utils.findRequiredViewAsType(source, R.id.playedTimeTv, "field 'mCurrentTime'", TextView.class);
    target.mEndTime = Utils.findRequiredViewAsType(source, R.id.totalTimeTv, "field 'mEndTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lockOperationIv, "field 'mLockOperationIv' and method 'onViewClicked'");
    target.mLockOperationIv = Utils.castView(view, R.id.lockOperationIv, "field 'mLockOperationIv'", ImageView.class);
    lockOperationView = view;
    // Debouncing drops repeat clicks that arrive before the first one has been handled on the main
    // thread, then forwards the view to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.previousIv, "field 'mPreviousIv' and method 'onViewClicked'");
    target.mPreviousIv = Utils.castView(view, R.id.previousIv, "field 'mPreviousIv'", ImageView.class);
    previousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.playIv, "field 'mPlayIv' and method 'onViewClicked'");
    target.mPlayIv = Utils.castView(view, R.id.playIv, "field 'mPlayIv'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nextIv, "field 'mNextIv' and method 'onViewClicked'");
    target.mNextIv = Utils.castView(view, R.id.nextIv, "field 'mNextIv'", ImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fullScreenIv, "field 'mFullScreenIv' and method 'onViewClicked'");
    target.mFullScreenIv = Utils.castView(view, R.id.fullScreenIv, "field 'mFullScreenIv'", ImageView.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    VideoController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, controller methods that touch these fields, such as updatePlayIcon or the lock
    // toggle, would fail, so unbind belongs at the end of the controller's use.
    target.mProgress = null;
    target.mCurrentTime = null;
    target.mEndTime = null;
    target.mLockOperationIv = null;
    target.mPreviousIv = null;
    target.mPlayIv = null;
    target.mNextIv = null;
    target.mFullScreenIv = null;

    // Removing the listeners releases the anonymous classes that hold the controller.
    lockOperationView.setOnClickListener(null);
    lockOperationView = null;
    previousView.setOnClickListener(null);
    previousView = null;
    playView.setOnClickListener(null);
    playView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
  }
}
