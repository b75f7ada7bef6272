/*
 * Shows albums in two layouts registered by item type, 0 for item_folder and 1 for
 * item_folder_view, and the multi-item base class picks one for each item. Every row shows the
 * album name and the number of videos, followed straight away by the string_file text.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;
import com.obsavel.allrounddownload.widget.RobotoMediumTextView;
import com.obsavel.ijkplayer_ui.bean.VideoAlbumData;

import core.video.app.IdRes;

import java.util.List;

public final class FolderAdapter extends BaseMultiItemQuickAdapter {
  public FolderAdapter(List<VideoAlbumData> list) {
    // The base is built with null, and the given list is then passed to a.
    super(null);
    a((List) list);
    addItemType(0, R.layout.item_folder);
    addItemType(1, R.layout.item_folder_view);
  }

  @Override
  public void convert(BaseViewHolder baseViewHolder, Object obj) {
    VideoAlbumData videoAlbumData = (VideoAlbumData) obj;
    RobotoMediumTextView nameView = (RobotoMediumTextView) baseViewHolder.itemView.findViewById(IdRes.tvFolderName);
    nameView.setText(videoAlbumData.name);
    RobotoRegularTextView countView = (RobotoRegularTextView) baseViewHolder.itemView.findViewById(IdRes.tvFolderNum);
    StringBuilder builder = new StringBuilder().append(videoAlbumData.videos.size());
    // The count and the string_file text are joined with no separator, so an album of 12 videos
    // shows "12" followed directly by that text.
    countView.setText(builder.append(this.context.getString(R.string.string_file)).toString());
  }
}
