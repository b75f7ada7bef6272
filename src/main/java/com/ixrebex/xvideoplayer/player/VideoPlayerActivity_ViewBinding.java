/*
 * Looks up the player screen's views in a source view, stores them in fields of a
 * VideoPlayerActivity, and sends clicks on five image views to its onViewClicked. The constructor
 * does all lookups and listener wiring at once, and unbind later clears every field and listener
 * it set, so each binding instance can be unbound only once.
 */
package com.ixrebex.xvideoplayer.player;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.widget.media.IjkVideoView;

public class VideoPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; unbind checks this to detect a second call.
   */
  private VideoPlayerActivity target;

  /**
   * Kept so unbind can detach the click listener from the same view object even after the
   * activity's own field has been nulled.
   */
  private View viewSilenceIv;

  private View viewOrientationIv;

  private View viewNightModeIv;

  private View viewOpenVideoShow;

  private View viewOpenCast;

  public VideoPlayerActivity_ViewBinding(final VideoPlayerActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted text only names the
    // field in that error.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", IjkVideoView.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'mToolBar'", Toolbar.class);
    View view;
    // Lookup and cast are split here so the uncast View can be stored for listener removal.
    view = Utils.findRequiredView(source, R.id.silenceIv, "field 'mSilenceIv' and method 'onViewClicked'");
    target.mSilenceIv = Utils.castView(view, R.id.silenceIv, "field 'mSilenceIv'", ImageView.class);
    viewSilenceIv = view;
    // Butter Knife's debouncing listener ignores a click that arrives before a previous click has
    // been handled, so a quick double tap runs onViewClicked once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The same handler serves all five views; v is the clicked view, so onViewClicked has to
        // tell them apart by its id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nightModeIv, "field 'mNightModeIv' and method 'onViewClicked'");
    target.mNightModeIv = Utils.castView(view, R.id.nightModeIv, "field 'mNightModeIv'", ImageView.class);
    viewNightModeIv = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mDimMask = Utils.findRequiredViewAsType(source, R.id.dimMask, "field 'mDimMask'", ImageView.class);
    target.mDimMaskBottom = Utils.findRequiredViewAsType(source, R.id.dimMaskBottom, "field 'mDimMaskBottom'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.orientationIv, "field 'mOrientationIv' and method 'onViewClicked'");
    target.mOrientationIv = Utils.castView(view, R.id.orientationIv, "field 'mOrientationIv'", ImageView.class);
    viewOrientationIv = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mBrightnessTv = Utils.findRequiredViewAsType(source, R.id.brightnessTv, "field 'mBrightnessTv'", TextView.class);
    target.mSubtitleTv = Utils.findRequiredViewAsType(source, R.id.subtitleTv, "field 'mSubtitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.openVideoShow, "field 'openVideoShow' and method 'onViewClicked'");
    target.openVideoShow = Utils.castView(view, R.id.openVideoShow, "field 'openVideoShow'", ImageView.class);
    viewOpenVideoShow = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.openCast, "field 'openCast' and method 'onViewClicked'");
    target.openCast = Utils.castView(view, R.id.openCast, "field 'openCast'", ImageView.class);
    viewOpenCast = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mMediaController = Utils.findRequiredViewAsType(source, R.id.videoController, "field 'mMediaController'", VideoController.class);
  }

  @Override
  public void unbind() {
    VideoPlayerActivity target = this.target;
    // A repeat call fails here instead of nulling fields that may already belong to a newer
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so any later call hits the check above.
    this.target = null;

    target.mVideoView = null;
    target.mToolBar = null;
    target.mSilenceIv = null;
    target.mNightModeIv = null;
    target.mDimMask = null;
    target.mDimMaskBottom = null;
    target.mOrientationIv = null;
    target.mBrightnessTv = null;
    target.mSubtitleTv = null;
    target.openVideoShow = null;
    target.openCast = null;
    target.mMediaController = null;

    // Each listener holds the activity through target, so removing it before dropping the view
    // reference stops the view from keeping the activity alive.
    viewSilenceIv.setOnClickListener(null);
    viewSilenceIv = null;
    viewNightModeIv.setOnClickListener(null);
    viewNightModeIv = null;
    viewOrientationIv.setOnClickListener(null);
    viewOrientationIv = null;
    viewOpenVideoShow.setOnClickListener(null);
    viewOpenVideoShow = null;
    viewOpenCast.setOnClickListener(null);
    viewOpenCast = null;
  }
}
