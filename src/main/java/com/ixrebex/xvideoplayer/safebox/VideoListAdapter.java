/*
 * Shows videos as grid cells with a duration label and a thumbnail, and keeps a set of selected
 * positions that taps toggle. The constructor prunes the caller's list in place.
 * onCreateViewHolder sizes cells from the screen width before each holder exists. Binding draws
 * the thumbnail from a saved file, the BitmapCache or a background decode, and shows the mask on
 * selected cells. Each toggle posts ResultData(1004), and VideoListActivity reads the selection
 * through getSelectedPositions.
 */
package com.ixrebex.xvideoplayer.safebox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.VideoFileData;
import com.ixrebex.xvideoplayer.cache.BitmapCache;
import com.ixrebex.xvideoplayer.event.ResultData;
import com.ixrebex.xvideoplayer.util.DisplayUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyHolder> {

    private List<VideoFileData> videos = new ArrayList<>();
    /**
     * Cell height in pixels. It stays 0 until onCreateViewHolder sets it, which happens just
     * before each MyHolder reads it.
     */
    private int thumbnailSize = 0;
    /**
     * Holds positions into videos, not video objects. It is read and changed on the main thread.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private ThreadPoolExecutor thumbnailExecutor;

    public VideoListAdapter(List<VideoFileData> videos) {
        this.videos = videos;
        // Ad rows (type 1, no path) are not videos; they are dropped from the caller's own list,
        // so selected positions still index it.
        Iterator<VideoFileData> iterator = videos.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().type == 1) {
                iterator.remove();
            }
        }
        thumbnailExecutor = new ThreadPoolExecutor(4, 8, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public ThreadPoolExecutor getThumbnailExecutor() {
        return thumbnailExecutor;
    }

    /**
     * Returns the live set, so callers see later toggles. VideoListActivity copies it before
     * handing it to a worker.
     */
    public Set<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Removes the two 2 dp gaps between three columns. For example, 1080 px with dpToPx giving
        // 6 leaves 1068, so thumbnailSize is 356.
        int windowWidth = context.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(context, 2.0F) * 2;
        thumbnailSize = windowWidth / 3;
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_video_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        final VideoFileData data = videos.get(position);
        holder.tvItemVideoListTime.setText(formatTime(data.duration));
        // The decode job checks this tag before posting and drops a result for a holder since
        // rebound to another path.
        holder.ivItemVideoList.setTag(data.path);
        if (!TextUtils.isEmpty(data.thumbnailPath) && new File(data.thumbnailPath).exists()) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(holder.ivItemVideoList.getResources(), data.thumbnailPath);
            drawable.getPaint().setColor(Color.WHITE);
            holder.ivItemVideoList.setImageDrawable(drawable);
        } else {
            final Bitmap bitmap = BitmapCache.get(data.path);
            if (bitmap != null) {
                holder.ivItemVideoList.setImageBitmap(bitmap);
            } else {
                // Body runs on a pool worker. A null thumbnail means nothing is cached or posted,
                // and the view is only touched through post.
                Thread thread = new Thread(() -> {
                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(data.path, MediaStore.Images.Thumbnails.MINI_KIND);
                    if (thumbnail != null) {
                        BitmapCache.put(data.path, thumbnail);
                        if (holder.ivItemVideoList != null) {
                            String tag = (String) holder.ivItemVideoList.getTag();
                            if (!TextUtils.isEmpty(tag) && data.path.equalsIgnoreCase(tag)) {
                                holder.ivItemVideoList.post(() -> holder.ivItemVideoList.setImageBitmap(thumbnail));
                            }
                        }
                    }
                });
                thumbnailExecutor.execute(thread);
            }
        }

        // Mask visibility is set on every bind because a recycled holder may still show the
        // previous cell's state.
        if (selectedPositions.contains(position)) {
            holder.rlItemVideoListMask.setVisibility(View.VISIBLE);
        } else {
            holder.rlItemVideoListMask.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the position captured at bind time and flips the mask at once rather
                // than waiting for a rebind.
                if (selectedPositions.contains(position)) {
                    holder.rlItemVideoListMask.setVisibility(View.GONE);
                    selectedPositions.remove(position);
                } else {
                    holder.rlItemVideoListMask.setVisibility(View.VISIBLE);
                    selectedPositions.add(position);
                }
                // Every toggle posts this event, which VideoListActivity uses to recolor its add
                // button.
                EventBus.getDefault().post(new ResultData(1004));
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    private String formatTime(long time) {
        // Date reads duration as milliseconds, printed as minutes:seconds in the default time
        // zone. For example, 125000 gives 02:05 where the zone offset is whole hours.
        DateFormat format = new SimpleDateFormat("mm:ss", Locale.CHINA);
        Date date = new Date(time);
        return format.format(date);
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_item_video_list)
        ImageView ivItemVideoList;
        @BindView(R.id.tv_item_video_list_time)
        TextView tvItemVideoListTime;
        @BindView(R.id.rl_item_video_list_mask)
        RelativeLayout rlItemVideoListMask;

        public MyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The cast holds because inflating with the RecyclerView as parent under a
            // GridLayoutManager yields GridLayoutManager.LayoutParams. Only the height is changed.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.height = thumbnailSize;
            itemView.setLayoutParams(layoutParams);
        }
    }
}
