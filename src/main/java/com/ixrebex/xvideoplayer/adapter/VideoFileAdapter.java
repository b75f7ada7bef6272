/*
 * Binds each VideoFileData to a list row: name, an hh:mm:ss duration, size in megabytes,
 * modification time and a thumbnail. The thumbnail comes from the item's thumbnailPath file if it
 * exists, then from BitmapCache, and otherwise is decoded from the video on thumbnailExecutor,
 * cached and posted back to the row. Rows are reused while that work runs, so the image view's tag
 * holds the current item's path and a late result is applied only while the tag still matches.
 */
package com.ixrebex.xvideoplayer.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.VideoFileData;
import com.ixrebex.xvideoplayer.cache.BitmapCache;
import com.ixrebex.xvideoplayer.widget.RoundImageViewByXfermode;

import logging.android.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoFileAdapter extends BaseQuickAdapter<VideoFileData, BaseViewHolder> {
    /**
     * One pool serves every row: 4 core threads, at most 8, with idle extras stopping after 5
     * seconds. Because the queue is unbounded, extra tasks wait in the queue instead of starting
     * threads beyond the 4 core ones.
     */
    private ThreadPoolExecutor thumbnailExecutor = new ThreadPoolExecutor(4, 8, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    public VideoFileAdapter(ArrayList<VideoFileData> data) {
        super(R.layout.item_main_video_file_list_item_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoFileData item) {
        RoundImageViewByXfermode riv = helper.getView(R.id.imageView);
        helper.setText(R.id.videoFileNameTv, item.name);
        helper.setText(R.id.durationTv, formatDuration(item.duration));
        // Size is in bytes, so dividing by 1024 twice gives megabytes; 5,242,880 bytes shows as
        // 5.00 MB.
        helper.setText(R.id.videoFileSizeTv, String.format(Locale.getDefault(), "%.2f MB", item.size / 1024.0f / 1024.0f));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // dateModified holds seconds since the epoch, and Date wants milliseconds; parseLong
        // throws NumberFormatException on null or non-numeric text.
        String date = dateFormat.format(new Date(Long.parseLong(item.dateModified) * 1000));

        helper.setText(R.id.lastModifiedTimeTv, date);

        // The tag records which item this row shows; a late thumbnail checks it.
        riv.setTag(item.path);
        // A thumbnail file already on disk is used directly and drawn with 30 px rounded corners.
        if (!TextUtils.isEmpty(item.thumbnailPath) && new File(item.thumbnailPath).exists()) {
            Logger.log("create roundedBitmapDrawable");
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(riv.getResources(), item.thumbnailPath);
            roundedBitmapDrawable.setCornerRadius(30);
            roundedBitmapDrawable.getPaint().setColor(Color.WHITE);
            riv.setImageDrawable(roundedBitmapDrawable);
        } else {
            // The placeholder goes in first so a reused row never keeps the previous item's
            // picture while the lookup or decode is pending.
            riv.setImageResource(R.drawable.video_placeholder_img);
            Bitmap cacheBitmap = BitmapCache.get(item.path);
            if (cacheBitmap != null) {
                Logger.log("fromMemoryCache");
                riv.setImageBitmap(cacheBitmap);
            } else {
                // Decoding a frame is slow, so it runs off the main thread; the executor uses this
                // Thread only as a Runnable and never starts it as a thread.
                Thread thread = new Thread(() -> {
                    // A null result, such as from an unreadable video, leaves the placeholder and
                    // caches nothing.
                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(item.path,
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    Logger.log("thumbnail: is null? " + (thumbnail != null ? "false" : "true"));
                    if (thumbnail != null) {
                        BitmapCache.put(item.path, thumbnail);
                        // Views may only be touched on the main thread, hence the post back to it.
                        // The row is set only if it still shows this item (a reused row has
                        // another tag by then).
                        if (riv != null)
                            riv.post(() -> {
                                if (item.path.equals(riv.getTag())) riv.setImageBitmap(thumbnail);
                            });
                    }
                });

                thumbnailExecutor.execute(thread);
            }
        }
    }

    /**
     * Converts milliseconds to hh:mm:ss. For 3,725,000 ms this gives 3725 s, 62 min and 1 h; the
     * modulo steps then leave 2 min and 5 s, so the result is 01:02:05. Hours are not wrapped.
     */
    private String formatDuration(long duration) {
        long second = duration / 1000;
        long minutes = second / 60;
        long hours = minutes / 60;

        minutes %= 60;
        second %= 60;

        return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(second);
    }

    /**
     * Values 0 to 9 get a leading zero; 10 or more, including three-digit hours, are left as they
     * are.
     */
    private String twoDigits(long value) {
        return value < 10 ? ("0" + value) : String.valueOf(value);
    }

}
