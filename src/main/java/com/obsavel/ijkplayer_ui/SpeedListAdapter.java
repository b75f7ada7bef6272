/*
 * Shows playback speed choices in a RecyclerView, one row per SpeedItem. onCreateViewHolder
 * inflates item_speed for each row, and onBindViewHolder writes the item name and marks the
 * chooser view selected when that name equals curSpeedName. Clicks go to a SpeedItemClickListener
 * built from this adapter, the item and its position. curSpeedName and speedListener are public
 * and can be changed from outside; rows show a new curSpeedName only after they are bound again.
 */
package com.obsavel.ijkplayer_ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.module.player.SpeedItemClickListener;
import common.module.player.SpeedListener;
import common.module.player.speed.SpeedItem;

import media.player.core.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class SpeedListAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder mHolder = (MyViewHolder) holder;
        SpeedItem speedItem = this.dataList.get(position);
        TextView nameView = mHolder.itemView.findViewById(R.id.tvSpeedName);
        nameView.setText(speedItem.name);
        TextView chooseView = mHolder.itemView.findViewById(R.id.tvSpeedChoose);
        // Intrinsics.areEqual is null-safe equality, so a null curSpeedName marks only a row whose
        // name is also null, and at most the rows matching the current name appear selected.
        chooseView.setSelected(Intrinsics.areEqual(speedItem.name, this.curSpeedName));
        // A new listener is set on each bind, replacing the one left from the row's previous item,
        // so the captured item and position always match what the row shows.
        mHolder.itemView.setOnClickListener(new SpeedItemClickListener(this, speedItem, position));
    }

    /**
     * The given list is stored as it is, so later changes by the caller show up once the adapter
     * is notified.
     */
    public SpeedListAdapter(ArrayList<SpeedItem> dataList, String curSpeedName) {

        this.dataList = dataList;
        this.curSpeedName = curSpeedName;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speed, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    public final ArrayList<SpeedItem> dataList;
    public String curSpeedName;
    /**
     * Left null by the constructor; outside code assigns it.
     */
    public SpeedListener speedListener;


}
