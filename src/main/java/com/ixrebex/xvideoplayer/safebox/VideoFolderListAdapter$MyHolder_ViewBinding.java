/*
 * ButterKnife binding for a folder-list row holder. ButterKnife.bind in MyHolder's constructor
 * finds this class by the holder's binary name plus _ViewBinding and creates it. It fills the
 * holder's three view fields from the row layout, and unbind nulls them again.
 */
package com.ixrebex.xvideoplayer.safebox;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.widget.RoundImageViewByXfermode;

public class VideoFolderListAdapter$MyHolder_ViewBinding implements Unbinder {
  private VideoFolderListAdapter.MyHolder target;

  public VideoFolderListAdapter$MyHolder_ViewBinding(VideoFolderListAdapter.MyHolder target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is absent or the view
    // has another type, so a layout mismatch fails at bind time.
    target.ivVideoFolderList = Utils.findRequiredViewAsType(source, R.id.iv_video_folder_list, "field 'ivVideoFolderList'", RoundImageViewByXfermode.class);
    target.tvVideoFolderListTitle = Utils.findRequiredViewAsType(source, R.id.tv_video_folder_list_title, "field 'tvVideoFolderListTitle'", TextView.class);
    target.tvVideoFolderListNum = Utils.findRequiredViewAsType(source, R.id.tv_video_folder_list_num, "field 'tvVideoFolderListNum'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoFolderListAdapter.MyHolder target = this.target;
    // unbind may run only once. A second call throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivVideoFolderList = null;
    target.tvVideoFolderListTitle = null;
    target.tvVideoFolderListNum = null;
  }
}
