/*
 * Shows a checkable list of SafeItem paths and records the ticked rows in selectedPositions. On
 * each bind, onBindViewHolder looks up media details for the path through MediaUtils and fills the
 * name, date and duration. It also sets the checkbox from the selection set and loads a thumbnail
 * from the path. Selection is stored by row index into dataList, not by item.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;
import com.obsavel.ijkplayer_ui.bean.VideoFileData;

import java.util.ArrayList;
import java.util.HashSet;

import shared.app.core.IdRes;
import shared.app.core.model.SafeItem;
import shared.app.core.util.MediaUtils;
import shared.app.core.util.TimeUtils;

public final class SafeAddListAdapter extends BaseAdapter {

    public final ArrayList<SafeItem> dataList;
    /**
     * Starts empty. It holds the row indexes whose checkbox was clicked an odd number of times. It
     * is public, so other code can read or replace it.
     */
    public HashSet<Integer> selectedPositions;

    public SafeAddListAdapter(ArrayList<SafeItem> dataList) {
        this.dataList = dataList;
        selectedPositions = new HashSet<>();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_safe_add, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        // The position must index into dataList. getItemCount returns its size, so bound positions
        // stay in range while the list is unchanged.
        SafeItem safeItem = dataList.get(position);
        VideoFileData mediaFileBean = MediaUtils.getVideoFileData(myViewHolder.itemView.getContext(),
                safeItem.path);
        // If no VideoFileData is found for the path, the name, date, duration and play icon are
        // cleared, so a recycled view shows nothing of the row it had before. The checkbox, its
        // listener and the thumbnail are bound either way.
        if (mediaFileBean != null) {
            ((ImageView) myViewHolder.itemView.findViewById(IdRes.ivItemSafeAddPlay)).setVisibility(View.VISIBLE);
            ((TextView) myViewHolder.itemView.findViewById(IdRes.tvItemSafeAddDuration)).setVisibility(View.VISIBLE);
            ((TextView) myViewHolder.itemView.findViewById(IdRes.tvItemSafeAddDuration)).setText(TimeUtils.formatDuration(mediaFileBean.duration));
            ((RobotoRegularTextView) myViewHolder.itemView.findViewById(IdRes.tvItemSafeAddName)).setText(mediaFileBean.name);
            ((RobotoRegularTextView) myViewHolder.itemView.findViewById(IdRes.tvItemSafeAddDate)).setText(mediaFileBean.date);
        } else {
            ((ImageView) myViewHolder.itemView.findViewById(IdRes.ivItemSafeAddPlay)).setVisibility(View.GONE);
            ((TextView) myViewHolder.itemView.findViewById(IdRes.tvItemSafeAddDuration)).setVisibility(View.GONE);
            ((RobotoRegularTextView) myViewHolder.itemView.findViewById(IdRes.tvItemSafeAddName)).setText("");
            ((RobotoRegularTextView) myViewHolder.itemView.findViewById(IdRes.tvItemSafeAddDate)).setText("");
        }
        ((CheckBox) myViewHolder.itemView.findViewById(IdRes.cbItemSafeAddChoose)).setChecked(selectedPositions.contains(position));
        ((CheckBox) myViewHolder.itemView.findViewById(IdRes.cbItemSafeAddChoose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips membership. For example, position 3 is added on the first click
                // and removed on the second. Binding later reads the same set, so a recycled
                // checkbox shows the right state.
                if (selectedPositions.contains(position)) {
                    selectedPositions.remove(position);
                } else {
                    selectedPositions.add(position);
                }
            }
        });
        // The thumbnail comes straight from the stored path, with icon_videos_default given to
        // both a and b.
        Glide.with(myViewHolder.itemView.getContext())
                .load(safeItem.path)
                .a(R.drawable.icon_videos_default)
                .b(R.drawable.icon_videos_default)
                .into((ImageView) myViewHolder.itemView.findViewById(IdRes.ivItemSafeAdd));
    }

    @Override
    public int getItemCount() {
        // No placeholder row here: an empty dataList yields zero items.
        return dataList.size();
    }

}
