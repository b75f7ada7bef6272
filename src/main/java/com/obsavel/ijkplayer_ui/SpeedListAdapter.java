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

/**
 * Lists playback speeds and marks as chosen the row whose name equals curSpeedName.
 */
public final class SpeedListAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder mHolder = (MyViewHolder) holder;
        Object object = this.dataList.get(position);
        SpeedItem speedItem = (SpeedItem) object;
        View itemView = mHolder.itemView;
        TextView textView = (TextView) itemView.findViewById(R.id.tvSpeedName);
        textView.setText(speedItem.name);
        View itemView2 = mHolder.itemView;
        TextView textView2 = (TextView) itemView2.findViewById(R.id.tvSpeedChoose);
        // Choice is by name, so rows sharing a name all show as chosen; a null curSpeedName
        // matches only rows with a null name.
        textView2.setSelected(Intrinsics.areEqual((Object) speedItem.name, (Object) this.curSpeedName));
        View itemView3 = mHolder.itemView;

        // A new listener is set on every bind because recycled rows would otherwise keep the
        // previous item and position.
        itemView3.setOnClickListener(new SpeedItemClickListener(this, speedItem, position));
    }

    /**
     * The list is kept by reference, not copied; later changes to it need a notify call before
     * rows update.
     */
    public SpeedListAdapter(ArrayList<SpeedItem> dataList, String curSpeedName) {

        this.dataList = dataList;
        this.curSpeedName = curSpeedName;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speed, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    public final ArrayList<SpeedItem> dataList;
    public String curSpeedName;
    public SpeedListener speedListener;


}
