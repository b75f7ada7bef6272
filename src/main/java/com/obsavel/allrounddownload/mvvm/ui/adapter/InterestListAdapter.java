/*
 * Lists interest choices from a fixed string array, one item_interest_choose row per string. Each
 * row shows its string and gets an InterestItemClickListener built from this adapter, the holder
 * and the position. selectedPositions is public state that this file only creates and never reads.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.lib.core.IdRes;
import app.lib.core.ui.list.click.InterestItemClickListener;

import com.ixrebex.xvideoplayer.R;

import java.util.HashSet;

/**
 * Adapter for 偏好选择的 recyclerView
 */
public final class InterestListAdapter extends BaseAdapter {

    public final String[] interests;
    /**
     * Starts empty and is not changed anywhere in this class.
     */
    public HashSet<Integer> selectedPositions = new HashSet<>();

    public InterestListAdapter(String[] dataList) {
        super();
        this.interests = dataList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interest_choose, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The row count is fixed by the array passed in. The array is kept as given, not copied.
        return interests.length;
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, final int position) {
        final String content = interests[position];

        View view = viewHolder.itemView;

        View titleView = view.findViewById(IdRes.tvInterestTitle);
        ((TextView) titleView).setText(content);

        // The listener is attached to the whole row and receives the position as it was at bind
        // time.
        viewHolder.itemView.setOnClickListener(new InterestItemClickListener(this, viewHolder, position));
    }
}
