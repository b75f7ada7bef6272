/*
 * Binds albums or video files to RecyclerView rows, filling some rows with native ads. Both the
 * view type and the choice of data source follow displayMode: getFileAt and getItemCount read
 * either albumList, the album picked by setSelectedAlbum, or fileList. Clicks and long clicks go
 * through onItemClicked and the long-click lambda, which share selectionMode and checkedItems; the
 * checked entries are keyed by adapter position, and listeners are told about clicks and check
 * changes. Thumbnails without a stored file are generated on thumbnailExecutor and shared through
 * BitmapCache, with a tag on each view so that late results land only in the right row.
 */
package com.ixrebex.xvideoplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import logging.android.util.Logger;

import com.ixrebex.xvideoplayer.ads.format.NativeAdBinder;
import com.ixrebex.xvideoplayer.cache.BitmapCache;
import com.ixrebex.xvideoplayer.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Serves three display modes: 1 lists albums, 2 lists the files of the selected album, and 3 lists
 * fileList. Ad slots are albums with status 1 or files with type 1.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = VideoListAdapter.class.getSimpleName();
    /**
     * Written by each onCreateViewHolder call and not read elsewhere in this class.
     */
    int viewType;
    /**
     * Taken from the parent in onCreateViewHolder. The ad binders use it, so it is set before any
     * row is bound.
     */
    Context context;
    private boolean selectionMode;
    /**
     * Holds adapter positions, not files, so after a list changes the same positions stay checked
     * until cleared.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();
    private List<VideoAlbumData> albumList = new ArrayList<>();
    private List<VideoFileData> fileList = new ArrayList<>();
    private String selectedAlbumName;
    /**
     * Used as an index into albumList in mode 2. getAlbumItemCount checks it against
     * selectedAlbumName and can move it.
     */
    private int selectedAlbumIndex;
    private int displayMode = 1;
    /**
     * Shared by all rows and overwritten at each long click. It only carries the result for the
     * long click in progress.
     */
    private boolean isAdItem=false;


    /**
     * Because the queue is unbounded, ThreadPoolExecutor queues tasks instead of adding threads,
     * so at most 4 thumbnails are built at once. Idle threads beyond the core count would time out
     * after 5 seconds.
     */
    private ThreadPoolExecutor thumbnailExecutor = new ThreadPoolExecutor(4, 8,
            5, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    private OnItemActionListener itemActionListener;
    private OnItemLongClickListener itemLongClickListener;

    public void setAlbumList(List<VideoAlbumData> albumList) {
        this.albumList = albumList;
        LogUtil.error(TAG, "setmDataSets:" + albumList);
        notifyDataSetChanged();
    }

    public List<VideoFileData> getFileList() {
        return fileList;
    }

    /**
     * Unlike setAlbumList, this sends no change notification; the caller must refresh the view.
     */
    public void setFileList(List<VideoFileData> fileList) {
        LogUtil.error(TAG, "setVideoFileDatas:" + fileList);
        this.fileList = fileList;
    }

    public List<VideoAlbumData> getAlbumList() {
        return albumList;
    }

    public ThreadPoolExecutor getThumbnailExecutor() {
        return this.thumbnailExecutor;
    }

    /**
     * The name and index are stored separately, and getAlbumItemCount later checks that the index
     * still points at an album with this name.
     */
    public void setSelectedAlbum(String selectedAlbumName, int selectedAlbumIndex) {
        this.selectedAlbumName = selectedAlbumName;
        this.selectedAlbumIndex = selectedAlbumIndex;
    }

    /**
     * 当前recyclerview进入多选模式
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        this.clearCheckedItems();
    }

    public void clearCheckedItems() {
        checkedItems.clear();
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setItemActionListener(
            OnItemActionListener actionListener) {
        this.itemActionListener = actionListener;
    }

    public void setItemLongClickListener(
            OnItemLongClickListener longClickListener) {
        this.itemLongClickListener = longClickListener;
    }

    /**
     * Each row has the same type, the current mode, so mode 1 builds folder holders and modes 2
     * and 3 build file holders.
     */
    @Override
    public int getItemViewType(int position) {
        return this.displayMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Records the last created type. The long-click handler asks the holder itself whether
        // its position refers to an album or a file.
        this.viewType = viewType;
        View view;
        if (viewType == 1) {
            context = parent.getContext();
            // album items
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_video_folder_list_item_layout, parent, false);
            return new MainVideoFolderViewHolder(view);
        } else {
            context = parent.getContext();

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_video_file_list_item_layout, parent, false);
            return new MainVideoItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each listener captures the position from bind time, so it acts on that index until the
        // row is bound again.
        holder.itemView.setOnClickListener((view) -> this.onItemClicked(view, holder, position));

        holder.itemView.setOnLongClickListener((view) -> {
            if(holder instanceof MainVideoFolderViewHolder)
            {
                isAdItem= getAlbumList().get(position).getStatus() == 1;

            }else {
                isAdItem=  getFileAt(position).type==1;
            }

            // A long click on a non-ad row while not selecting enables selection mode, checks that
            // row and redraws every row so the checkboxes appear. The event is consumed in every
            // case, including ad rows and clicks during selection.
            if(!selectionMode&&!isAdItem) {
                selectionMode = true;
                checkedItems.put(position, true);
                notifyDataSetChanged();

                if (itemLongClickListener != null) itemLongClickListener.onItemLongClick(holder, position);
                return true;
            }

            return true;
        });

        if (holder instanceof MainVideoFolderViewHolder) {

            // The album's files are fetched before the status check but are only used to count
            // rows when the album is a normal one.
            List<VideoFileData> albumFiles = this.getFilesInAlbum(position);

            VideoAlbumData videoAlbumData= getAlbumList().get(position);
            MainVideoFolderViewHolder folderHolder = (MainVideoFolderViewHolder) holder;
            // Status 1 albums, at position 2 or elsewhere, hide the folder content and bind a big
            // native ad into rlFolderAd.
            if(position==2 &&videoAlbumData.getStatus() ==1){
                    folderHolder.rlFolderAd.setVisibility(View.VISIBLE);
                    folderHolder.rlFolderVideo.setVisibility(View.GONE);
                    NativeAdBinder.getInstance().showBigNativeAd(context, folderHolder.rlFolderAd);
            }else
             if(videoAlbumData.getStatus() ==1){
                folderHolder.rlFolderAd.setVisibility(View.VISIBLE);
                folderHolder.rlFolderVideo.setVisibility(View.GONE);
                NativeAdBinder.getInstance().showBigNativeAd(context, folderHolder.rlFolderAd);
            }else
            if(videoAlbumData.getStatus() ==0) {
                folderHolder.rlFolderAd.setVisibility(View.GONE);
                folderHolder.rlFolderVideo.setVisibility(View.VISIBLE);
                String albumName = this.getAlbumName(position);
                TextView mFileNameTv = folderHolder.mFileNameTv;
                mFileNameTv.setText(albumName);
                // Deferred with post. The album whose name matches "playing_album" in the "Pref"
                // preferences gets the accent color, and every other album gets the normal title
                // color.
                mFileNameTv.post(() -> {
                    Context context = mFileNameTv.getContext();
                    SharedPreferences sp = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
                    String selectedAlbumName = sp.getString("playing_album", null);
                    boolean isSelectedAlbum = selectedAlbumName != null && selectedAlbumName.equals(albumName);
                    int colorId = isSelectedAlbum ? R.color.colorAccent : R.color.itemTitleColor;
                    int color = context.getResources().getColor(colorId);
                    mFileNameTv.setTextColor(color);
                });

                // An album holding an ad entry shows one fewer video: 5 entries including an ad
                // show "4". Only one entry is subtracted whatever the number of ads.
                int count = 0;
                boolean isContainAd=containsAd(albumFiles);
                if(isContainAd){
                    if(albumFiles != null)
                        count=albumFiles.size()-1;
                }else{
                    if(albumFiles != null)
                        count=albumFiles.size();
                }
                String countString = count + " " + folderHolder.mVideoCountTv.getResources().getString(R.string.video_count);
                Logger.log(countString);
                folderHolder.mVideoCountTv.setText(countString);

                folderHolder.mCheckBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                // checkedItems returns false for positions never checked, so unchecked rows show
                // an empty box.
                folderHolder.mCheckBox.setChecked(checkedItems.get(position));
                folderHolder.mCheckBox.setOnClickListener(view -> this.onItemClicked(view, holder, position));
            }
        } else if (holder instanceof MainVideoItemViewHolder) {
            MainVideoItemViewHolder itemHolder = (MainVideoItemViewHolder) holder;
            VideoFileData videoFileData = getFileAt(position);
            LogUtil.error(TAG,"positon:"+position+"adType:"+ videoFileData.type);
            // type 1 marks an ad row: the file layout is hidden and a small native ad is bound
            // into rlAd.
            if(position==2 && videoFileData.type ==1){
                itemHolder.rlAd.setVisibility(View.VISIBLE);
                itemHolder.rlMyStudio.setVisibility(View.GONE);
                NativeAdBinder.getInstance().showSmallNativeAd(context, itemHolder.rlAd);
            }else
            if(videoFileData.type ==1){
                itemHolder.rlAd.setVisibility(View.VISIBLE);
                itemHolder.rlMyStudio.setVisibility(View.GONE);
                NativeAdBinder.getInstance().showSmallNativeAd(context, itemHolder.rlAd);
            }else
            if(videoFileData.type ==0) {
                itemHolder.rlAd.setVisibility(View.GONE);
                itemHolder.rlMyStudio.setVisibility(View.VISIBLE);

                itemHolder.mCheckBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                itemHolder.mCheckBox.setChecked(checkedItems.get(position));
                itemHolder.mCheckBox.setOnClickListener(view -> this.onItemClicked(view, holder, position));
                // Duration is in milliseconds; see formatDuration.
                String durationString = formatDuration(videoFileData.duration);
                itemHolder.mDurationTv.setText(durationString);

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                // dateModified must be a decimal string of seconds. It is multiplied by 1000 to
                // give the milliseconds that Date expects, for example "1000" becomes 1,000,000
                // ms.
                String dateString = dateFormat.format(new Date(Long.parseLong(videoFileData.dateModified) * 1000L));
                itemHolder.mLastModifiedTimeTv.setText(dateString);

                itemHolder.mVideoFileNameTv.setText(videoFileData.name);

                itemHolder.mVideoFileNameTv.post(() -> {
                    Context context = itemHolder.mVideoFileNameTv.getContext();
                    SharedPreferences sp = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
                    // -1 is the default when no video is recorded as playing, so that case matches
                    // no row unless a video has id -1.
                    long videoId = sp.getLong("playing_video_id", -1);

                    int colorId = videoId == videoFileData.videoId ? R.color.colorAccent : R.color.itemTitleColor;
                    int color = context.getResources().getColor(colorId);
                    itemHolder.mVideoFileNameTv.setTextColor(color);
                });

                // Bytes go to megabytes by dividing by 1024 twice: 5,242,880 bytes show as "5.00
                // MB", using the default locale's decimal mark.
                String fileSizeString = String.format(Locale.getDefault(), "%.2f MB", videoFileData.size / 1024F / 1024F);
                itemHolder.mVideoFileSizeTv.setText(fileSizeString);
                // A stored thumbnail file is used directly. Otherwise a placeholder is shown, then
                // a cached bitmap, or else one generated in the background.
                // The tag records which path this recycled view now shows. The background
                // result is applied only if the tag still matches.
                itemHolder.mImageView.setTag(videoFileData.path);
                // Decoding the stored thumbnail file happens on the calling thread, and the
                // rounded drawable's paint is set to white.
                if (!TextUtils.isEmpty(videoFileData.thumbnailPath) && new File(videoFileData.thumbnailPath).exists()) {
                    Logger.log("create roundedBitmapDrawable");
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(itemHolder.mImageView.getResources(), videoFileData.thumbnailPath);
                    roundedBitmapDrawable.getPaint().setColor(Color.WHITE);
                    itemHolder.mImageView.setImageDrawable(roundedBitmapDrawable);
                } else {
                    itemHolder.mImageView.setImageResource(R.drawable.video_placeholder_img);
                    // The placeholder is set first so that a recycled view never keeps the
                    // previous row's picture while the lookup runs.
                    Bitmap thumbnail = BitmapCache.get(videoFileData.path);
                    if (thumbnail != null) {
                        Logger.log("fromMemoryCache");
                        itemHolder.mImageView.setImageBitmap(thumbnail);
                    } else {
                        // A Thread is only used as a Runnable here. The executor calls its run
                        // method on a pool thread, and this Thread object itself is never started.
                        Thread thread = new Thread(() -> {
                            Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(videoFileData.path, MediaStore.Images.Thumbnails.MINI_KIND);
                            Logger.log("thumbnail: is null? " + (videoBitmap == null ? "true" : "false"));
                            if (videoBitmap != null) {
                                // Cached before the tag check, so later binds of this path use the
                                // cache even if this row has moved on.
                                BitmapCache.put(videoFileData.path, videoBitmap);
                                if (itemHolder.mImageView != null) {
                                    // The tag is read on the main thread, when the image is set.
                                    itemHolder.mImageView.post(() -> {
                                        String path = (String) itemHolder.mImageView.getTag();
                                        // The comparison ignores case, and an empty tag means the
                                        // view shows nothing to match.
                                        if (!TextUtils.isEmpty(path) && videoFileData.path.equalsIgnoreCase(path))
                                            itemHolder.mImageView.setImageBitmap(videoBitmap);
                                    });
                                }
                            }
                        });
                        thumbnailExecutor.execute(thread);
                    }
                }
            }
        }
    }
    /**
     * True if any entry has type 1. albumVideoFiles must not be null.
     */
    public boolean containsAd(List<VideoFileData> albumVideoFiles) {
        boolean isAd = false;
        for (VideoFileData file:albumVideoFiles) {
            if (file.type ==1) {
                isAd=true;
            }
        }
        return isAd;
    }

    /**
     * A null album list gives false, and otherwise any album with status 1 makes it true.
     */
    public boolean hasAlbumAd() {
        boolean isAd = false;
       if( getAlbumList()!=null) {
           for (VideoAlbumData albumData : getAlbumList()) {
               if (albumData.getStatus() == 1 ){
                   isAd = true;
               }
           }
       }
        return isAd;
    }
    /**
     * Outside selection mode, a click only reaches onItemClick. In selection mode it toggles the
     * row's checkbox and reports the new state with the total count.
     */
    private void onItemClicked(View view, RecyclerView.ViewHolder holder, int position) {
        if (this.selectionMode) {
            // Ad rows are never checked.
            boolean isAd = holder instanceof MainVideoFolderViewHolder
                    ? albumList.get(position).getStatus() == 1 : getFileAt(position).type == 1;
            if (isAd) return;
            boolean checked;

            CheckBox checkBox;
            if (holder instanceof MainVideoFolderViewHolder) {
                checkBox = ((MainVideoFolderViewHolder) holder).mCheckBox;
            } else {
                checkBox = ((MainVideoItemViewHolder) holder).mCheckBox;
            }

            // A click on the checkbox itself has already toggled it, so its state is read. A click
            // elsewhere on the row flips the box here.
            if (!(view instanceof CheckBox)) {
                checked = !checkBox.isChecked();
                checkBox.setChecked(checked);
            } else {
                checked = checkBox.isChecked();
            }

            if (!checked) {
                // Unchecked positions are deleted rather than set to false, so checkedItems.size()
                // equals the number of checked rows passed to the listener.
                checkedItems.delete(position);
            } else {
                checkedItems.put(position, true);
            }

            if (itemActionListener != null) itemActionListener.onItemCheckChanged(holder, position, checked, checkedItems.size());
        } else {
            if (itemActionListener != null) itemActionListener.onItemClick(holder, position);
        }
    }

    /**
     * Input is in milliseconds. For 3,723,000 ms: 3,723 s, 62 min and 1 h, so minutes 62 % 60 = 2
     * and seconds 3723 % 60 = 3, giving "01:02:03". Hours are not wrapped, so 100 hours show as
     * "100".
     */
    private String formatDuration(long duration) {
        long durationInSeconds = duration / 1000L;
        long durationInMinutes = durationInSeconds / 60L;
        long durationInHours = durationInMinutes / 60L;
        long minutes = durationInMinutes % 60L;
        long seconds = durationInSeconds % 60L;

        final char separator = ':';
        return twoDigits(durationInHours) + separator
                + twoDigits(minutes) + separator
                + twoDigits(seconds);
    }

    private String twoDigits(long number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }


    /**
     * Mode 2 reads the album at selectedAlbumIndex, and every other mode reads fileList. Any
     * exception, such as a bad index or a null list, is printed and gives null.
     */
    public VideoFileData getFileAt(int position) {
        try {
            if (this.displayMode == 2) {
                return albumList.get(selectedAlbumIndex).videoFiles.get(position);
            }
            return fileList.get(position);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Mode 2 finds the album by selectedAlbumName rather than by index and removes the file by
     * equality. The adapter is not notified here.
     */
    public void removeFile(VideoFileData videoFileData) {
        if(this.displayMode == 2) {
            for(int i = 0; i < albumList.size(); i++) {
                VideoAlbumData albumData = albumList.get(i);
                if(albumData.albumName != null && albumData.albumName.equals(selectedAlbumName)) {
                    albumData.videoFiles.remove(videoFileData);
                    break;
                }
            }
        }else {
            fileList.remove(videoFileData);
        }
    }

    /**
     * Mode 3 counts fileList. Otherwise a null albumList gives 0, mode 1 counts albums, and other
     * modes count the selected album's files. Any exception gives 0.
     */
    @Override
    public int getItemCount() {
        if (fileList != null && displayMode == 3) {
            return fileList.size();
        }
        try {
            return albumList == null ? 0 : this.displayMode == 1 ? albumList.size() : this.getAlbumItemCount();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * While counting, an album whose file list is empty is removed from albumList. The stored
     * index is tried first and must still hold the selected name, otherwise 0 is returned. Only
     * when the index is out of range is the album searched for by name, and the index then points
     * at it.
     */
    private int getAlbumItemCount() {
        // Example: with 3 albums and a stored index of 5, the name search runs and moves the index
        // to the matching album, or 0 is returned when none matches.
        if(albumList.size() <= selectedAlbumIndex) {
            for(int i = 0; i < albumList.size(); i++) {
                if(albumList.get(i).albumName.equals(selectedAlbumName)) {
                    // getFileAt reads the album found here.
                    selectedAlbumIndex = i;
                    int count = albumList.get(i).videoFiles.size();
                    if(count == 0) {
                        albumList.remove(i);
                    }
                    return count;
                }
            }
            return 0;
        }
        VideoAlbumData album = albumList.get(selectedAlbumIndex);
        if(album.albumName.equals(selectedAlbumName)) {
            int count = album.videoFiles.size();
            if(count == 0) {
                albumList.remove(selectedAlbumIndex);
            }
            return count;
        }
        return 0;
    }

    public String getAlbumName(int position) {
        return albumList.get(position).albumName;
    }

    public List<VideoFileData> getFilesInAlbum(int position) {
        // A null albumList gives null. A position outside the list throws.
        return albumList == null ? null : albumList.get(position).videoFiles;
    }

    /**
     * Returns the live array, so changes made by a caller alter what the adapter shows and
     * reports.
     */
    public SparseBooleanArray getCheckedItems() {
        return this.checkedItems;
    }

    /// 监听器

    public interface OnItemActionListener {
        /**
         * 当前为多选模式时，用户触发选中的监听
         * @param isChecked 选中还是取消
         * @param totalChecked 当前选中的总数
         */
        void onItemCheckChanged(RecyclerView.ViewHolder holder, int position, boolean isChecked, int totalChecked);

        /**
         * 当前为单选模式时，触发Item点击事件
         */
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    /**
     * Called only when a long click starts selection mode, after the row is checked and a redraw
     * is requested.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(RecyclerView.ViewHolder holder, int position);
    }


}
