/*
 * Binds VideoFileData items into three layouts picked by item type: 0 and 1 are media rows with
 * different view ids and artwork, and any other type shows only a date text. For media rows,
 * convert sets the name, picks a type icon by substring match on the type string, shows a duration
 * for video or audio, and loads a thumbnail through Glide. When a video or audio item has a zero
 * duration, it calls the shared view model's loadDuration with the item, its path, this adapter
 * and the row's adapter position. Without a view model, such rows keep an unset duration.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;
import com.obsavel.allrounddownload.mvvm.viewmodel.PlayerViewModel;
import com.obsavel.ijkplayer_ui.bean.VideoFileData;

import java.util.List;

import kotlin.text.StringsKt;
import shared.app.core.IdRes;
import shared.app.core.util.TimeUtils;

public final class PlayerAdapter extends BaseMultiItemQuickAdapter<VideoFileData, BaseViewHolder> {
    /**
     * Public and never checked at construction, so it may be null. convert tests it before each
     * loadDuration call.
     */
    public PlayerViewModel viewModel;

    /**
     * The three addItemType calls tie view types 0, 1 and 2 to their layouts. The case values in
     * convert's switch must stay in step with these numbers.
     */
    public PlayerAdapter(List<VideoFileData> data, final PlayerViewModel viewModel) {
        super(null);
        a(data);
        this.viewModel = viewModel;
        addItemType(0, R.layout.item_player);
        addItemType(1, R.layout.item_player_view);
        addItemType(2, R.layout.item_player_date);
    }

    @Override
    public void convert(BaseViewHolder helper, VideoFileData videoFileData) {
        switch (helper.getItemViewType()) {
            case 0:
                ((TextView) helper.itemView.findViewById(IdRes.tvItemName)).setText(videoFileData.name);
                // A null or blank type hides the type icon. Otherwise the first substring to match
                // wins, in the order video, image, audio. For example "video/mp4" gets the video
                // icon and a visible duration, and "image/png" gets the picture icon with the
                // duration hidden.
                if (videoFileData.type != null && !StringsKt.isBlank(videoFileData.type)) {
                    ((ImageView) helper.itemView.findViewById(IdRes.ivItemType)).setVisibility(View.VISIBLE);
                    if (videoFileData.type.contains("video")) {
                        ((ImageView) helper.itemView.findViewById(IdRes.ivItemType)).setImageResource(R.drawable.ic_player_videos);
                        ((TextView) helper.itemView.findViewById(IdRes.tvItemDuration)).setVisibility(View.VISIBLE);
                    } else if (videoFileData.type.contains("image")) {
                        ((ImageView) helper.itemView.findViewById(IdRes.ivItemType)).setImageResource(R.drawable.ic_player_picture);
                        ((TextView) helper.itemView.findViewById(IdRes.tvItemDuration)).setVisibility(View.GONE);
                    } else if (videoFileData.type.contains("audio")) {
                        ((ImageView) helper.itemView.findViewById(IdRes.ivItemType)).setImageResource(R.drawable.ic_player_audio);
                        ((TextView) helper.itemView.findViewById(IdRes.tvItemDuration)).setVisibility(View.VISIBLE);
                    }
                } else {
                    ((ImageView) helper.itemView.findViewById(IdRes.ivItemType)).setVisibility(View.GONE);
                }
                // Only video and audio rows get a duration. A nonzero value is formatted at once.
                // A zero value is handed off to the view model, with this adapter and the holder's
                // position at bind time.
                if (videoFileData.type != null && (videoFileData.type.contains("video") || videoFileData.type.contains("audio"))) {
                    if (videoFileData.duration != 0) {
                        ((TextView) helper.itemView.findViewById(IdRes.tvItemDuration)).setText(TimeUtils.formatDuration(videoFileData.duration));
                    } else {
                        if (viewModel != null) {
                            viewModel.loadDuration(videoFileData, videoFileData.path, this, helper.getAdapterPosition());
                        }
                    }
                }
                // Audio rows show a fixed drawable instead of decoding the file. Other rows load
                // getPlayPath with a set disk cache strategy. Both requests pass the same drawable
                // to a and b.
                RequestBuilder<Drawable> build = (videoFileData.type != null && videoFileData.type.contains("audio")
                        ? Glide.with(helper.itemView).load(Integer.valueOf(R.drawable.bg_player_audio2))
                        : Glide.with(helper.itemView).load(videoFileData.getPlayPath()).diskCacheStrategy(DiskCacheStrategy.d))
                        .a(R.drawable.bg_player_audio2)
                        .b(R.drawable.bg_player_audio2);
                build.into((ImageView) helper.itemView.findViewById(IdRes.ivItemIcon));
                break;
            // Repeats the type-0 logic with the player-view ids and bg_player_audio1. A change to
            // one branch usually has to be made in the other too.
            case 1:
                ((TextView) helper.itemView.findViewById(IdRes.tvItemPlayerViewName)).setText(videoFileData.name);
                if (videoFileData.type != null && !StringsKt.isBlank(videoFileData.type)) {
                    ((ImageView) helper.itemView.findViewById(IdRes.ivItemPlayerViewType)).setVisibility(View.VISIBLE);
                    if (videoFileData.type.contains("video")) {
                        ((ImageView) helper.itemView.findViewById(IdRes.ivItemPlayerViewType)).setImageResource(R.drawable.ic_player_videos);
                        ((TextView) helper.itemView.findViewById(IdRes.tvItemPlayerViewDuration)).setVisibility(View.VISIBLE);
                    } else if (videoFileData.type.contains("image")) {
                        ((ImageView) helper.itemView.findViewById(IdRes.ivItemPlayerViewType)).setImageResource(R.drawable.ic_player_picture);
                        ((TextView) helper.itemView.findViewById(IdRes.tvItemPlayerViewDuration)).setVisibility(View.GONE);
                    } else if (videoFileData.type.contains("audio")) {
                        ((ImageView) helper.itemView.findViewById(IdRes.ivItemPlayerViewType)).setImageResource(R.drawable.ic_player_audio);
                        ((TextView) helper.itemView.findViewById(IdRes.tvItemPlayerViewDuration)).setVisibility(View.VISIBLE);
                    }
                } else {
                    ((ImageView) helper.itemView.findViewById(IdRes.ivItemPlayerViewType)).setVisibility(View.GONE);
                }
                if (videoFileData.type != null && (videoFileData.type.contains("video") || videoFileData.type.contains("audio"))) {
                    if (videoFileData.duration != 0) {
                        ((TextView) helper.itemView.findViewById(IdRes.tvItemPlayerViewDuration)).setText(TimeUtils.formatDuration(videoFileData.duration));
                    } else {
                        if (viewModel != null) {
                            viewModel.loadDuration(videoFileData, videoFileData.path, this, helper.getAdapterPosition());
                        }
                    }
                }
                (videoFileData.type != null && videoFileData.type.contains("audio")
                        ? Glide.with(helper.itemView).load(Integer.valueOf(R.drawable.bg_player_audio1))
                        : Glide.with(helper.itemView).load(videoFileData.getPlayPath()).diskCacheStrategy(DiskCacheStrategy.d))
                        .a(R.drawable.bg_player_audio1)
                        .b(R.drawable.bg_player_audio1)
                        .into((ImageView) helper.itemView.findViewById(IdRes.ivItemPlayerViewIcon));
                break;
            // Covers type 2 and any other type, and sets only the date text.
            default:
                ((RobotoRegularTextView) helper.itemView.findViewById(IdRes.tvItemPlayerDate)).setText(videoFileData.date);
                break;
        }
    }
}
