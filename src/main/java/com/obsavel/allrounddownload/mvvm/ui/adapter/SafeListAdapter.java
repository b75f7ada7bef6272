/*
 * Lists SafeListBean files, or a single placeholder row when the list is empty. getItemCount and
 * getItemViewType agree on this. An empty list gives one item of type 10000, and any other list
 * gives dataList.size() items, all of type 10001. For real rows, onBindViewHolder builds a
 * VideoFileData from the file through td2.c. It shows play and duration views for video or audio,
 * sets the name, date and thumbnail, and sends clicks to itemListener.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;
import com.obsavel.ijkplayer_ui.bean.VideoFileData;

import f.f.b.a.e.a.td2;

import java.io.File;
import java.util.ArrayList;

import shared.app.core.IdRes;
import shared.app.core.model.SafeListBean;

public final class SafeListAdapter extends BaseAdapter {
    public final ArrayList<SafeListBean> dataList;
    /**
     * A null listener means clicks do nothing. The thumbnail and play icon pass the row's
     * VideoFileData, and the more button passes null.
     */
    public BaseAdapter.OnItemDataClickListener<VideoFileData> itemListener;

    public SafeListAdapter(ArrayList<SafeListBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        // Returns 1 for an empty list so the placeholder row has a slot. Otherwise it returns one
        // row per bean.
        return dataList.size() == 0 ? 1 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, never on the position.
        return dataList.size() == 0 ? 10000 : 10001;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 10000 selects the empty layout, and every other value selects the normal row layout.
        if (viewType == 10000) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_safe_list_empty, parent, false));
        } else {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_safe_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        // The placeholder row needs no data, so binding skips it entirely.
        if (getItemViewType(position) != 10000) {
            SafeListBean safeListBean = dataList.get(position);
            final VideoFileData videoFileData = td2.c(new File(safeListBean.path));
            // With a null type, the play and duration views are left alone, but the name, date,
            // thumbnail and listeners are still set below.
            if (videoFileData.type != null) {
                if (videoFileData.type.contains("video") || videoFileData.type.contains("audio")) {
                    ((ImageView) myViewHolder.itemView.findViewById(IdRes.ivItemSafeListPlay)).setVisibility(View.VISIBLE);
                    ((TextView) myViewHolder.itemView.findViewById(IdRes.tvItemSafeListDuration)).setVisibility(View.VISIBLE);
                    // Formats the duration as [hh:]mm:ss
                    long seconds = videoFileData.duration / 1000;
                    String hours = "";
                    // The duration is in milliseconds. For 3725000 ms, seconds is 3725 and
                    // hourCount is 1, giving "01:"; minutes is 2 and secs is 5, so the text reads
                    // "01:02:05". For 45000 ms there is no hour part, and the text is "00:45".
                    // Hour counts of 10 or more are not padded.
                    long hourCount = seconds / 3600;
                    if (hourCount >= 10) {
                        hours = hourCount + ":";
                    } else if (hourCount > 0) {
                        hours = "0" + hourCount + ":";
                    }
                    long minutes = seconds % 3600 / 60;
                    long secs = seconds % 60;
                    ((TextView) myViewHolder.itemView.findViewById(IdRes.tvItemSafeListDuration)).setText(hours
                            + (minutes >= 10 ? String.valueOf(minutes) : "0" + minutes) + ":"
                            + (secs >= 10 ? String.valueOf(secs) : "0" + secs));
                } else if (videoFileData.type.contains("image")) {
                    ((ImageView) myViewHolder.itemView.findViewById(IdRes.ivItemSafeListPlay)).setVisibility(View.GONE);
                    ((TextView) myViewHolder.itemView.findViewById(IdRes.tvItemSafeListDuration)).setVisibility(View.GONE);
                }
            }
            ((RobotoRegularTextView) myViewHolder.itemView.findViewById(IdRes.tvItemSafeListName)).setText(videoFileData.name);
            ((RobotoRegularTextView) myViewHolder.itemView.findViewById(IdRes.tvItemSafeListDate)).setText(videoFileData.date);
            // The thumbnail is loaded from the File itself, with the default icon passed to both a
            // and b.
            Glide
                    .with(myViewHolder.itemView.getContext())
                    .load(new File(safeListBean.path))
                    .a(R.drawable.icon_videos_default)
                    .b(R.drawable.icon_videos_default)
                    .into((ImageView) myViewHolder.itemView.findViewById(IdRes.ivItemSafeList));
            ((ImageView) myViewHolder.itemView.findViewById(IdRes.ivItemSafeList)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        // position and videoFileData are captured when the row is bound, and the
                        // thumbnail and play icon both report them.
                        itemListener.onItemClick(position, videoFileData);
                    }
                }
            });
            ((ImageView) myViewHolder.itemView.findViewById(IdRes.ivItemSafeListPlay)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemClick(position, videoFileData);
                    }
                }
            });
            ((TextView) myViewHolder.itemView.findViewById(IdRes.tvItemSafeListMore)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        // Passing null instead of the item lets a listener tell a tap on the more
                        // button from a tap that opens the item.
                        itemListener.onItemClick(position, null);
                    }
                }
            });
        }
    }

}
