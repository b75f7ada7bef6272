/*
 * Feeds the safe-box list to a RecyclerView, with one row per SafeBoxItem, or a single placeholder
 * row when the list is empty. The item list is held by reference, so the owner refills it in place
 * and calls notifyDataSetChanged. The owner shares a set of selected positions and a
 * selection-mode flag through getters and a setter. Binding shows checkboxes only in selection
 * mode, and checkbox clicks add or remove positions. A long press adds its position and posts
 * SelectModeEvent(true).
 */
package com.ixrebex.xvideoplayer.safebox;

import android.graphics.Color;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.event.SelectModeEvent;
import com.ixrebex.xvideoplayer.safebox.model.SafeBoxItem;
import com.ixrebex.xvideoplayer.widget.RoundImageViewByXfermode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class SafeBoxListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ItemClickListener itemClickListener;
    private List<SafeBoxItem> items = new ArrayList<>();
    /**
     * Holds positions, not items, so it has to be cleared whenever the list is reloaded.
     * getSelectedPositions returns this live set, and callers change it directly.
     */
    private Set<Integer> selectedPositions = new HashSet<>();  //当前选择模式中被选择的item的集合
    private boolean selectionMode = false; //当前是否是选择模式

    public SafeBoxListAdapter(List<SafeBoxItem> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public Set<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 only comes from getItemViewType when the list is empty, so this branch builds the
        // placeholder row.
        if (viewType == 0) {
            return new EmptyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_safe_box_empty, parent, false));
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_video_file_list_item_layout, parent, false);
            return new MyHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type: 1 when there is data, 0 when empty. This matches
        // getItemCount, which reports one row for an empty list.
        if (items.size() > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) != 0) {
            final MyHolder myHolder = (MyHolder) holder;
            // Checkbox state is set again on every bind because holders are recycled; without the
            // else branches, a reused row would keep the previous row's tick.
            if (selectionMode) {
                myHolder.checkBox.setVisibility(View.VISIBLE);
                if (selectedPositions.contains(position)) {
                    myHolder.checkBox.setChecked(true);
                } else {
                    myHolder.checkBox.setChecked(false);
                }
            } else {
                myHolder.checkBox.setVisibility(View.INVISIBLE);
            }
            SafeBoxItem safeBoxItem = items.get(position);
            File file = new File(safeBoxItem.getSafeBoxPath());
            // The safe-box file is named by a uuid; the row shows the original file name.
            myHolder.videoFileNameTv.setText(new File(safeBoxItem.getOriginalPath()).getName());
            // Size comes from the safe-box file on disk, in megabytes to two places: a
            // 1,572,864-byte file shows as 1.50 MB.
            String sizeStr = String.format(Locale.getDefault(), "%.2f MB", ((float) file.length() / 1024 / 1024));
            myHolder.videoFileSizeTv.setText(sizeStr);
            // Shows the safe-box file's last-modified time; hh in the pattern is the 12-hour
            // clock, so 15:05:00 prints as 03:05:00.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd hh:mm:ss", Locale.CHINA);
            String createTime = sdf.format(file.lastModified());
            myHolder.lastModifiedTimeTv.setText(createTime);
            // The duration is in milliseconds, loaded from the "duration" column.
            myHolder.durationTv.setText(formatDuration(safeBoxItem.getDuration()));
            // A thumbnail is drawn only when its path is non-empty and the file exists. Otherwise
            // the placeholder image is set, which also replaces any image left from a recycled
            // row.
            if (!TextUtils.isEmpty(safeBoxItem.getThumbnailPath()) && new File(safeBoxItem.getThumbnailPath()).exists()) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(myHolder.imageView.getResources(), safeBoxItem.getThumbnailPath());
                drawable.getPaint().setColor(Color.WHITE);
                myHolder.imageView.setImageDrawable(drawable);
            } else {
                myHolder.imageView.setImageResource(R.drawable.video_placeholder_img);
            }
            // The click reports the position captured at bind time; the listener is optional, and
            // a click is ignored while none is set.
            myHolder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            });
            // Outside selection mode, a long press preselects this row and posts
            // SelectModeEvent(true), which the fragment turns into selection mode. It returns true,
            // so the long press is consumed and does not also play the row.
            myHolder.itemView.setOnLongClickListener(v -> {
                if (!selectionMode) {                       //选择模式下无需再设置
                    selectedPositions.add(position);
                    EventBus.getDefault().post(new SelectModeEvent(true));
                }
                return true;
            });

            //CheckBox事件均处理
            myHolder.checkBox.setOnClickListener(v -> {
                CheckBox mCheckBox = (CheckBox) v;
                if (mCheckBox.isChecked()) {
                    selectedPositions.add(position);
                } else {
                    selectedPositions.remove(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reports one row when empty so the placeholder shows: 0 items gives 1, and 4 items gives
        // 4.
        return items.size() > 0 ? items.size() : 1;
    }

    /**
     * 格式化视频时长
     */
    private String formatDuration(long timestamp) {
        // Splits milliseconds into hours, minutes and seconds, dropping leftover milliseconds. For
        // example, 3,725,000 ms gives 3725 s, then 62 min 5 s, then 1 h 2 min, so "01:02:05".
        // Hours are not wrapped.
        long second = timestamp / 1000;
        long hour;
        long minute;
        minute = second / 60;
        second = second % 60;
        hour = minute / 60;
        minute = minute % 60;
        return pad(hour) + ":" + pad(minute) + ":" + pad(second);
    }

    /**
     * Left-pads a single digit with one zero, so 7 becomes "07"; values of 10 or more print as
     * they are.
     */
    private String pad(long time) {
        String ret;
        if (time < 10) {
            ret = "0" + time;
        } else {
            ret = "" + time;
        }
        return ret;
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.checkBox)
        CheckBox checkBox;

        @BindView(R.id.imageView)
        RoundImageViewByXfermode imageView;


        @BindView(R.id.videoFileNameTv)
        TextView videoFileNameTv;

        @BindView(R.id.durationTv)
        TextView durationTv;

        @BindView(R.id.videoFileSizeTv)
        TextView videoFileSizeTv;

        @BindView(R.id.lastModifiedTimeTv)
        TextView lastModifiedTimeTv;

        public MyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

}
