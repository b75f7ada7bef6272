/*
 * Fills item_my_favorite rows from media entries through the base adapter's convert call: type
 * badge, duration, thumbnail and name. The type string picks the badge by substring, and a null or
 * blank type hides the badge. Audio entries load a fixed background drawable, while others load
 * their play path with disk cache strategy a_4.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;
import com.obsavel.ijkplayer_ui.bean.VideoFileData;

import core.video.app.IdRes;
import core.video.app.util.TimeUtils;

import java.util.List;

import kotlin.text.StringsKt;

public final class FavoriteAdapter extends BaseQuickAdapter {
  public FavoriteAdapter(List<VideoFileData> list) {
    super(R.layout.item_my_favorite, list);
  }

  @Override
  public void convert(BaseViewHolder baseViewHolder, Object obj) {
    RequestBuilder requestBuilder;
    VideoFileData videoFileData = (VideoFileData) obj;
    // A null check comes first because StringsKt.isBlank needs a non-null string.
    if (videoFileData.type == null || StringsKt.isBlank(videoFileData.type)) {
      ImageView imageView = (ImageView) baseViewHolder.itemView.findViewById(IdRes.ivItemMyFavoriteType);
      imageView.setVisibility(View.GONE);
    } else {
      ImageView imageView = (ImageView) baseViewHolder.itemView.findViewById(IdRes.ivItemMyFavoriteType);
      imageView.setVisibility(View.VISIBLE);
      // The checks are case-sensitive substring tests run in the order video, image, audio, and
      // the first match wins, so "video/mp4" gets the video badge even if it also contained
      // "audio".
      if (StringsKt.contains(videoFileData.type, "video", false)) {
        ((ImageView) baseViewHolder.itemView.findViewById(IdRes.ivItemMyFavoriteType)).setImageResource(R.drawable.ic_player_videos);
      } else {
        if (StringsKt.contains(videoFileData.type, "image", false)) {
          ((ImageView) baseViewHolder.itemView.findViewById(IdRes.ivItemMyFavoriteType)).setImageResource(R.drawable.ic_player_picture);
        } else {
          if (StringsKt.contains(videoFileData.type, "audio", false)) {
            ((ImageView) baseViewHolder.itemView.findViewById(IdRes.ivItemMyFavoriteType)).setImageResource(R.drawable.ic_player_audio);
          }
        }
      }
    }
    // A duration of 0 hides the label; any other value goes through TimeUtils.formatDuration.
    if (videoFileData.duration != 0) {
      TextView durationView = (TextView) baseViewHolder.itemView.findViewById(IdRes.tvItemPlayerViewDuration);
      durationView.setVisibility(View.VISIBLE);
      TextView durationText = (TextView) baseViewHolder.itemView.findViewById(IdRes.tvItemPlayerViewDuration);
      durationText.setText(TimeUtils.formatDuration(videoFileData.duration));
    } else {
      TextView durationView = (TextView) baseViewHolder.itemView.findViewById(IdRes.tvItemPlayerViewDuration);
      durationView.setVisibility(View.GONE);
    }
    // Audio files have no thumbnail, so a fixed background is shown instead
    if (videoFileData.type != null && StringsKt.contains(videoFileData.type, "audio", false)) {
      requestBuilder = Glide.with(baseViewHolder.itemView).load(Integer.valueOf(R.drawable.bg_favorite_audio));
    } else {
      requestBuilder = Glide.with(baseViewHolder.itemView).load(videoFileData.getPlayPath()).diskCacheStrategy(DiskCacheStrategy.a_4);
    }
    // Every row starts a Glide load into the icon view, so a recycled row's earlier image is
    // replaced rather than kept.
    requestBuilder.into((ImageView) baseViewHolder.itemView.findViewById(IdRes.ivItemMyFavoriteIcon));
    RobotoRegularTextView nameView = (RobotoRegularTextView) baseViewHolder.itemView.findViewById(IdRes.tvItemMyFavoriteName);
    nameView.setText(videoFileData.name);
  }
}
