/*
 * ButterKnife binding for a video-grid cell holder, created when MyHolder's constructor calls
 * ButterKnife.bind and found by the holder's binary name. It fills the thumbnail, duration and
 * selection-mask fields from item_video_list, and unbind nulls them.
 */
package com.ixrebex.xvideoplayer.safebox;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrebex.xvideoplayer.R;

public class VideoListAdapter$MyHolder_ViewBinding implements Unbinder {
  private VideoListAdapter.MyHolder target;

  public VideoListAdapter$MyHolder_ViewBinding(VideoListAdapter.MyHolder target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws IllegalStateException naming the field.
    target.ivItemVideoList = Utils.findRequiredViewAsType(source, R.id.iv_item_video_list, "field 'ivItemVideoList'", ImageView.class);
    target.tvItemVideoListTime = Utils.findRequiredViewAsType(source, R.id.tv_item_video_list_time, "field 'tvItemVideoListTime'", TextView.class);
    target.rlItemVideoListMask = Utils.findRequiredViewAsType(source, R.id.rl_item_video_list_mask, "field 'rlItemVideoListMask'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    VideoListAdapter.MyHolder target = this.target;
    // unbind may run once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemVideoList = null;
    target.tvItemVideoListTime = null;
    target.rlItemVideoListMask = null;
  }
}
