/*
 * Fills a RecyclerView with one row per album: its name, its video count and a thumbnail of its
 * first video. The constructor prunes the caller's list in place, and binding then reads it by
 * position. A thumbnail comes from a saved image file, else the shared BitmapCache, else a decode
 * of the video on a private pool. The image view's tag, set to the video path, lets a late decode
 * skip a row that has since been rebound. Taps go to the listener from setListener.
 */
package com.ixrebex.xvideoplayer.safebox;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.VideoAlbumData;
import com.ixrebex.xvideoplayer.VideoFileData;
import com.ixrebex.xvideoplayer.cache.BitmapCache;
import com.ixrebex.xvideoplayer.widget.RoundImageViewByXfermode;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoFolderListAdapter extends RecyclerView.Adapter<VideoFolderListAdapter.MyHolder> {

    /**
     * The constructor replaces this default with its argument, so the adapter shares and edits the
     * caller's list rather than a copy.
     */
    private List<VideoAlbumData> albums = new ArrayList<VideoAlbumData>();
    private ThreadPoolExecutor thumbnailExecutor;
    private ItemClickListener listener;

    public VideoFolderListAdapter(List<VideoAlbumData> albums) {
        this.albums = albums;
        // Ad entries (album status 1, video type 1) are dropped before anything is counted or
        // shown. The list is the caller's own, so its positions stay the adapter's.
        Iterator<VideoAlbumData> iterator = albums.iterator();
        while (iterator.hasNext()) {
            VideoAlbumData album = iterator.next();
            if (album.getStatus() == 1) {
                iterator.remove();
            } else {
                Iterator<VideoFileData> videoIterator = album.videoFiles.iterator();
                while (videoIterator.hasNext()) {
                    if (videoIterator.next().type == 1) {
                        videoIterator.remove();
                    }
                }
            }
        }
        // Core 4, max 8, idle timeout 5 s. Because the LinkedBlockingQueue has no bound, extra
        // decode jobs wait in the queue and the pool never grows past 4 threads.
        thumbnailExecutor = new ThreadPoolExecutor(4, 8, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Lets the owner shut the pool down. Jobs already queued still run after shutdown.
     */
    public ThreadPoolExecutor getThumbnailExecutor() {
        return thumbnailExecutor;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_folder_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        holder.tvVideoFolderListTitle.setText(albums.get(position).albumName);
        holder.tvVideoFolderListNum.setText(String.valueOf(albums.get(position).videoFiles.size()));
        // Only an album with at least one video gets thumbnail work, and its first video stands
        // for the whole album.
        if (albums.get(position).videoFiles.size() > 0) {
            final VideoFileData data = albums.get(position).videoFiles.get(0);
            // The tag records which video this holder now shows. The decode job compares against
            // it before posting and drops a result whose path no longer matches.
            holder.ivVideoFolderList.setTag(data.path);
            // A saved thumbnail file, when present, is drawn directly without touching the cache
            // or the pool.
            if (!TextUtils.isEmpty(data.thumbnailPath) && new File(data.thumbnailPath).exists()) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(holder.ivVideoFolderList.getResources(), data.thumbnailPath);
                drawable.getPaint().setColor(Color.WHITE);
                holder.ivVideoFolderList.setImageDrawable(drawable);
            } else {
                final Bitmap bitmap = BitmapCache.get(data.path);
                if (bitmap != null) {
                    holder.ivVideoFolderList.setImageBitmap(bitmap);
                } else {
                    // The Thread serves only as a Runnable, so the pool runs its body on a worker
                    // thread. A null result from createVideoThumbnail means nothing is cached or
                    // shown.
                    Thread thread = new Thread(() -> {
                        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(data.path, MediaStore.Images.Thumbnails.MINI_KIND);
                        if (thumbnail != null) {
                            BitmapCache.put(data.path, thumbnail);
                            if (holder.ivVideoFolderList != null) {
                                String tag = (String) holder.ivVideoFolderList.getTag();
                                // The paths are compared case-insensitively, and an empty tag
                                // drops the result. The image is set through post because this
                                // code runs off the main thread.
                                if (!TextUtils.isEmpty(tag) && data.path.equalsIgnoreCase(tag)) {
                                    holder.ivVideoFolderList.post(() -> holder.ivVideoFolderList.setImageBitmap(thumbnail));
                                }
                            }
                        }
                    });
                    thumbnailExecutor.execute(thread);
                }
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the position this row was bound with, which is an index
                    // into albums.
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * Non-static inner class whose three fields are filled by the
     * VideoFolderListAdapter$MyHolder_ViewBinding class.
     */
    public class MyHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_video_folder_list)
        RoundImageViewByXfermode ivVideoFolderList;
        @BindView(R.id.tv_video_folder_list_title)
        TextView tvVideoFolderListTitle;
        @BindView(R.id.tv_video_folder_list_num)
        TextView tvVideoFolderListNum;

        public MyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
