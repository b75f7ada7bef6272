/*
 * Lists downloaded video files held as SafeItem entries, interleaved with ad rows, and supports a
 * multi-select edit mode. Each item's type picks the layout; video rows read file metadata from
 * the item's path and show name, size in megabytes and a Glide thumbnail, with the checkbox state
 * taken from selectedPositions. editMode switches each row between showing a checkbox and a more
 * button. The row, more button, checkbox and long press all get listeners that receive this
 * adapter and the position. Changes to editMode or selectedPositions show only on rows bound
 * afterwards.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.Glide;
import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;
import com.obsavel.ijkplayer_ui.bean.VideoFileData;

import app.main.core.IdRes;
import app.main.core.ads.manager.AdManager;
import app.main.core.model.SafeItem;
import app.main.core.ui.adapter.listener.DownloadedItemLongClickListener;
import app.main.core.util.VideoFileUtils;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;

import unnamed.DownloadedClickListener;

public final class DownloadedListAdapter extends BaseAdapter {
    /**
     * Read only while binding; when true, rows bound afterwards show the checkbox in place of the
     * more button.
     */
    public boolean editMode;
    public final List<SafeItem> downloadedList;
    /**
     * Holds adapter positions rather than items; it starts empty, and each video row's checkbox is
     * checked when its position is in the set.
     */
    public HashSet<Integer> selectedPositions;

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        return this.downloadedList.get(position).type;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.downloadedList.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Type 1 is an ad row: the ad is requested into its container and nothing else is bound.
        if (getItemViewType(position) == 1) {
            AdManager.getInstance().loadDownloadedListAd(holder.itemView.getContext(), (RelativeLayout) holder.itemView.findViewById(IdRes.rlItemAds));
            return;
        }
        SafeItem item = this.downloadedList.get(position);
        // Metadata is read from the file on every bind; when it comes back null, no views or
        // listeners are set for this row.
        VideoFileData data = VideoFileUtils.getVideoFileData(holder.itemView.getContext(), item.path);
        if (data != null) {
            // Bytes become megabytes with two decimals, e.g. 5242880 / 1048576 = 5.0, formatted as
            // "5.00" and shown as "5.00MB"; the decimal separator follows the default locale.
            String sizeUnit = new DecimalFormat("####0.00").format(((double) data.size) / 1048576.0d).toString();
            String strSizeMb = sizeUnit + "MB";
            RobotoRegularTextView robotoRegularTextView = (RobotoRegularTextView) holder.itemView.findViewById(IdRes.tvDownloadedName);
            Intrinsics.checkExpressionValueIsNotNull((Object) robotoRegularTextView, "holder.itemView.tvDownloadedName");
            robotoRegularTextView.setText(data.name);
            RobotoRegularTextView robotoRegularTextView2 = (RobotoRegularTextView) holder.itemView.findViewById(IdRes.tvDownloadedSize);
            Intrinsics.checkExpressionValueIsNotNull((Object) robotoRegularTextView2, "holder.itemView.tvDownloadedSize");
            robotoRegularTextView2.setText(strSizeMb);
            Glide.with(holder.itemView.getContext()).load(item.path).into((ImageView) holder.itemView.findViewById(IdRes.ivDownloaded));
            CheckBox checkBox = (CheckBox) holder.itemView.findViewById(IdRes.cbDownloadedChoose);
            Intrinsics.checkExpressionValueIsNotNull((Object) checkBox, "holder.itemView.cbDownloadedChoose");
            // Checked state is set on every bind so a recycled checkbox does not keep another
            // row's selection.
            checkBox.setChecked(this.selectedPositions.contains(position));
            // The checkbox and the more button swap visibility; INVISIBLE keeps the hidden view's
            // space, so the row layout stays the same in both modes.
            if (this.editMode) {
                CheckBox checkBox2 = (CheckBox) holder.itemView.findViewById(IdRes.cbDownloadedChoose);
                Intrinsics.checkExpressionValueIsNotNull((Object) checkBox2, "holder.itemView.cbDownloadedChoose");
                checkBox2.setVisibility(View.VISIBLE);
                Button button = (Button) holder.itemView.findViewById(IdRes.btnDownloadedMore);
                Intrinsics.checkExpressionValueIsNotNull((Object) button, "holder.itemView.btnDownloadedMore");
                button.setVisibility(View.INVISIBLE);
            } else {
                CheckBox checkBox3 = (CheckBox) holder.itemView.findViewById(IdRes.cbDownloadedChoose);
                Intrinsics.checkExpressionValueIsNotNull((Object) checkBox3, "holder.itemView.cbDownloadedChoose");
                checkBox3.setVisibility(View.INVISIBLE);
                Button button2 = (Button) holder.itemView.findViewById(IdRes.btnDownloadedMore);
                Intrinsics.checkExpressionValueIsNotNull((Object) button2, "holder.itemView.btnDownloadedMore");
                button2.setVisibility(View.VISIBLE);
            }
            ((ConstraintLayout) holder.itemView.findViewById(IdRes.cLItemDownloaded)).setOnClickListener(new DownloadedClickListener(0, position, this));
            ((Button) holder.itemView.findViewById(IdRes.btnDownloadedMore)).setOnClickListener(new DownloadedClickListener(1, position, this));
            ((CheckBox) holder.itemView.findViewById(IdRes.cbDownloadedChoose)).setOnClickListener(new DownloadedClickListener(2, position, this));
            // The three tap listeners above get 0 for the row, 1 for the more button and 2 for the
            // checkbox; the long press uses its own listener class. All of them keep the position
            // as it was at bind time.
            holder.itemView.setOnLongClickListener(new DownloadedItemLongClickListener(this, position));
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Type 0 gets the video row layout; any other type gets the ad layout.
        if (viewType == 0) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloaded, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare\u2026_downloaded,parent,false)");
            return new MyViewHolder(inflate);
        }
        View inflate2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate2, "LayoutInflater.from(pare\u2026ut.item_ads,parent,false)");
        return new MyViewHolder(inflate2);
    }

    /**
     * Shares the caller's list without copying, and starts with edit mode off and an empty
     * selection.
     */
    public DownloadedListAdapter(List<SafeItem> dataList) {
        Intrinsics.checkParameterIsNotNull(dataList, "dataList");
        this.downloadedList = dataList;
        this.selectedPositions = new HashSet<>();
    }
}
