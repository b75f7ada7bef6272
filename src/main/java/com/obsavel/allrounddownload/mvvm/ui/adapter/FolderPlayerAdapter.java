/*
 * Binds VideoFileData entries into a multi-type list with three registered layouts. View types 0
 * and 1 are detailed rows: each shows a name, a type icon chosen by substrings of the type string,
 * a duration, and a Glide thumbnail. Any other view type shows only the date text. When a video or
 * audio item has no stored duration, the row asks the shared FolderViewModel for it, passing the
 * item, its path, this adapter and the row's adapter position. When viewModel is null, that
 * duration text is simply not set.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.lib.core.IdRes;
import app.lib.core.util.TimeUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixrebex.xvideoplayer.R;
import com.obsavel.allrounddownload.mvvm.viewmodel.FolderViewModel;
import com.obsavel.ijkplayer_ui.bean.VideoFileData;

import java.util.List;

import kotlin.text.StringsKt;

public final class FolderPlayerAdapter extends BaseMultiItemQuickAdapter<VideoFileData, BaseViewHolder> {

    /**
     * May be null. Every duration lookup checks it first, so a null model leaves zero-duration
     * rows without duration text instead of failing.
     */
    public FolderViewModel viewModel;

    /**
     * Registers view types 0, 1 and 2 to item_player, item_player_view and item_player_date. These
     * numbers must match the item types the entries report, because convert switches on them.
     */
    public FolderPlayerAdapter(List<VideoFileData> vidoeFileDatas, FolderViewModel viewModel) {
        super(null);
        a(vidoeFileDatas);
        this.viewModel = viewModel;
        addItemType(0, R.layout.item_player);
        addItemType(1, R.layout.item_player_view);
        addItemType(2, R.layout.item_player_date);
    }

    /**
     * Picks what to fill by the holder's view type. Cases 0 and 1 follow the same steps with
     * different view ids and placeholder drawables, so a change to one usually has to be made to
     * the other as well.
     */
    @Override
    public void convert(BaseViewHolder helper, VideoFileData videoFileData) {

        switch (helper.getItemViewType()) {
            case 1: {
                View nameParent = helper.itemView;

                View nameView = nameParent.findViewById(IdRes.tvItemPlayerViewName);
                ((TextView) nameView).setText(videoFileData.name);
                String type = videoFileData.type;
                // A null type, or one made only of whitespace, hides the type icon, and no icon
                // image is set.
                if (type == null || StringsKt.isBlank(type)) {
                    View typeParent = helper.itemView;

                    View typeView = typeParent.findViewById(IdRes.ivItemPlayerViewType);
                    ((ImageView) typeView).setVisibility(View.GONE);
                } else {
                    View typeParent = helper.itemView;

                    View typeView = typeParent.findViewById(IdRes.ivItemPlayerViewType);
                    ((ImageView) typeView).setVisibility(View.VISIBLE);
                    String videoType = videoFileData.type;
                    // The checks run in order, video then image then audio, and are
                    // case-sensitive. For example, "video/mp4" gets the video icon with the
                    // duration shown, "image/png" gets the picture icon with the duration hidden,
                    // and "Video/MP4" matches none of the three. A non-blank type matching none
                    // keeps the icon visible and leaves its image and the duration visibility as
                    // they were.
                    if (StringsKt.contains(videoType, "video", false)) {
                        View iconParent = helper.itemView;

                        View iconView = iconParent.findViewById(IdRes.ivItemPlayerViewType);
                        ((ImageView) iconView).setImageResource(R.drawable.ic_player_videos);
                        View durationParent = helper.itemView;

                        View durationView = durationParent.findViewById(IdRes.tvItemPlayerViewDuration);
                        ((TextView) durationView).setVisibility(View.VISIBLE);
                    } else {
                        String imageType = videoFileData.type;
                        if (StringsKt.contains(imageType, "image", false)) {
                            View iconParent = helper.itemView;

                            View iconView = iconParent.findViewById(IdRes.ivItemPlayerViewType);
                            ((ImageView) iconView).setImageResource(R.drawable.ic_player_picture);
                            View durationParent = helper.itemView;

                            View durationView = durationParent.findViewById(IdRes.tvItemPlayerViewDuration);
                            ((TextView) durationView).setVisibility(View.GONE);
                        } else {
                            String audioType = videoFileData.type;
                            if (StringsKt.contains(audioType, "audio", false)) {
                                View iconParent = helper.itemView;

                                View iconView = iconParent.findViewById(IdRes.ivItemPlayerViewType);
                                ((ImageView) iconView).setImageResource(R.drawable.ic_player_audio);
                                View durationParent = helper.itemView;

                                View durationView = durationParent.findViewById(IdRes.tvItemPlayerViewDuration);
                                ((TextView) durationView).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // Duration filling is a separate pass from icon selection, so the type is
                // null-checked again here. Image types never reach a duration lookup.
                String durationType = videoFileData.type;
                if (durationType != null && StringsKt.contains(durationType, "video", false)) {

                    // A duration of 0 is treated as unknown. Any other value is formatted with
                    // TimeUtil.formatDuration and written straight into the row.
                    if (videoFileData.duration != 0L) {
                        View durationParent = helper.itemView;

                        View durationView = durationParent.findViewById(IdRes.tvItemPlayerViewDuration);
                        ((TextView) durationView).setText(TimeUtil.formatDuration(videoFileData.duration));
                    } else if (viewModel != null) {
                        // The adapter position is captured at bind time and passed along with this
                        // adapter, so the view model gets both the item and where it currently
                        // sits in the list.
                        viewModel.getItemDuration(videoFileData, videoFileData.path, this, helper.getAdapterPosition());
                    }
                } else {
                    String audioType = videoFileData.type;
                    if (audioType != null && StringsKt.contains(audioType, "audio", false)) {

                        if (videoFileData.duration != 0L) {
                            View durationParent = helper.itemView;

                            View durationView = durationParent.findViewById(IdRes.tvItemPlayerViewDuration);
                            ((TextView) durationView).setText(TimeUtil.formatDuration(videoFileData.duration));
                        } else if (viewModel != null) {
                            viewModel.getItemDuration(videoFileData, videoFileData.path, this, helper.getAdapterPosition());
                        }
                    }
                }
                // Audio items always get the fixed bg_player_audio1 drawable. Every other type,
                // images included, is built from getPlayPath() with DiskCacheStrategy.d applied.
                RequestBuilder<Drawable> thumbPlayer;
                String thumbType = videoFileData.type;
                if (thumbType != null && StringsKt.contains(thumbType, "audio", false)) {
                    thumbPlayer = Glide.with(helper.itemView).load(Integer.valueOf(R.drawable.bg_player_audio1));
                } else {
                    thumbPlayer = Glide.with(helper.itemView).load(videoFileData.getPlayPath()).diskCacheStrategy(DiskCacheStrategy.d);
                }
                // Both branches end with the same bg_player_audio1 resource passed to a and b,
                // whichever source the request was built from.
                thumbPlayer = thumbPlayer.a(R.drawable.bg_player_audio1)
                        .b(R.drawable.bg_player_audio1);
                // The thumbnail goes into ivItemPlayerViewIcon, a different view from the small
                // type icon ivItemPlayerViewType set above.
                thumbPlayer.into((ImageView) helper.itemView.findViewById(IdRes.ivItemPlayerViewIcon));
                // The switch has no break statements and default sits right after this case.
                // Without this return, a type-1 row would fall through and look for the date view,
                // which belongs to another layout.
                return;
            }
            // Handles every view type other than 0 and 1, so type 2 (the date layout) and any
            // unregistered number all end up here. The return below keeps control from falling
            // into case 0.
            default: {
                View dateParent = helper.itemView;

                View dateView = dateParent.findViewById(IdRes.tvItemPlayerDate);
                ((TextView) dateView).setText(videoFileData.date);
                return;
            }
            // Same steps as case 1, but using the item_player ids (tvItemName, ivItemType,
            // tvItemDuration, ivItemIcon).
            case 0: {

                View nameParent = helper.itemView;

                View nameView = nameParent.findViewById(IdRes.tvItemName);
                ((TextView) nameView).setText(videoFileData.name);
                String type = videoFileData.type;
                // As in case 1, a null or blank type hides ivItemType and skips icon selection.
                if (type == null || StringsKt.isBlank(type)) {
                    View typeParent = helper.itemView;

                    View typeView = typeParent.findViewById(IdRes.ivItemType);
                    ((ImageView) typeView).setVisibility(View.GONE);
                } else {
                    View typeParent = helper.itemView;

                    View typeView = typeParent.findViewById(IdRes.ivItemType);
                    (typeView).setVisibility(View.VISIBLE);

                    String videoType = videoFileData.type;
                    // Video is checked first, then image, then audio, using case-sensitive
                    // substring matches. The image branch is the only one that hides
                    // tvItemDuration.
                    if (StringsKt.contains(videoType, "video", false)) {
                        View iconParent = helper.itemView;

                        View iconView = iconParent.findViewById(IdRes.ivItemType);
                        ((ImageView) iconView).setImageResource(R.drawable.ic_player_videos);
                        View durationParent = helper.itemView;

                        View durationView = durationParent.findViewById(IdRes.tvItemDuration);
                        ((TextView) durationView).setVisibility(View.VISIBLE);
                    } else {
                        String imageType = videoFileData.type;
                        if (StringsKt.contains(imageType, "image", false)) {
                            View iconParent = helper.itemView;

                            View iconView = iconParent.findViewById(IdRes.ivItemType);
                            ((ImageView) iconView).setImageResource(R.drawable.ic_player_picture);
                            View durationParent = helper.itemView;
                            TextView textView = durationParent.findViewById(IdRes.tvItemDuration);
                            textView.setVisibility(View.GONE);
                        } else {
                            String audioType = videoFileData.type;
                            if (StringsKt.contains(audioType, "audio", false)) {
                                View iconParent = helper.itemView;

                                View iconView = iconParent.findViewById(IdRes.ivItemType);
                                ((ImageView) iconView).setImageResource(R.drawable.ic_player_audio);
                                View durationParent = helper.itemView;

                                View durationView = durationParent.findViewById(IdRes.tvItemDuration);
                                ((TextView) durationView).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                String durationType = videoFileData.type;
                if (durationType != null && StringsKt.contains(durationType, "video", false)) {

                    // Zero means the duration is unknown here. The lookup is then left to the view
                    // model, or skipped if viewModel is null.
                    if (videoFileData.duration != 0L) {
                        View durationParent = helper.itemView;

                        View durationView = durationParent.findViewById(IdRes.tvItemDuration);
                        ((TextView) durationView).setText(TimeUtil.formatDuration(videoFileData.duration));
                    } else if (viewModel != null) {
                        viewModel.getItemDuration(videoFileData, videoFileData.path, this, helper.getAdapterPosition());
                    }
                } else {
                    String audioType = videoFileData.type;
                    if (audioType != null && StringsKt.contains(audioType, "audio", false)) {

                        if (videoFileData.duration != 0L) {
                            View durationParent = helper.itemView;

                            View durationView = durationParent.findViewById(IdRes.tvItemDuration);
                            ((TextView) durationView).setText(TimeUtil.formatDuration(videoFileData.duration));
                        } else if (viewModel != null) {
                            // Audio rows use the same lookup call as video rows, with the position
                            // captured when the row was bound.
                            viewModel.getItemDuration(videoFileData, videoFileData.path, this, helper.getAdapterPosition());
                        }

                    }
                }
                RequestBuilder<Drawable> thumbnailQuest;
                String thumbType = videoFileData.type;
                // Audio items load the fixed bg_player_audio2 drawable. All other types, images
                // included, load from getPlayPath() with DiskCacheStrategy.d applied.
                if (thumbType != null && StringsKt.contains(thumbType, "audio", false)) {
                    thumbnailQuest = Glide.with(helper.itemView).load(Integer.valueOf(R.drawable.bg_player_audio2));
                } else {
                    thumbnailQuest = Glide.with(helper.itemView).load(videoFileData.getPlayPath()).diskCacheStrategy(DiskCacheStrategy.d);
                }
                // Row type 0 uses bg_player_audio2 for both a and b, while row type 1 uses
                // bg_player_audio1.
                thumbnailQuest = thumbnailQuest.a(R.drawable.bg_player_audio2)
                        .b(R.drawable.bg_player_audio2);
                thumbnailQuest.into((ImageView) helper.itemView.findViewById(IdRes.ivItemIcon));
            }
        }
    }
}
