/*
 * Shows browsing history rows mixed with ad slots in one list. An entry whose type is 0 becomes a
 * history row with a title, URL, checkbox and delete button. Any other type becomes an ad
 * container filled by AdManager. The editMode flag and the selectedPositions set are read on every
 * bind, so after changing either one the rows must be rebound before the change appears.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.lib.core.IdRes;
import app.lib.core.ads.manager.AdManager;
import app.lib.core.bean.HistoryItem;

import com.ixrebex.xvideoplayer.R;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.HistoryClickListener;

/**
 * 历史列表的Adapter
 */
public final class HistoryListAdapter extends BaseAdapter {

    /**
     * Every entry's type field decides its row layout, so history rows and ad entries share this
     * list and its positions.
     */
    public final ArrayList<HistoryItem> dataList;
    /**
     * Decides whether a history row shows its checkbox (true) or its delete button (false). It
     * takes effect only when rows are rebound.
     */
    public boolean editMode;

    /**
     * Holds list positions, not items, so a row's checked state is tied to its index in dataList.
     */
    public HashSet<Integer> selectedPositions = new HashSet<>();

    public HistoryListAdapter(ArrayList<HistoryItem> dataList) {
        super();
        this.dataList = dataList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder myViewHolder;
        // Only type 0 gets the history layout. Every other type value is inflated as the ad
        // layout.
        if (viewType == 0) {
            myViewHolder = new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_list, parent, false));
        } else {
            myViewHolder =
                    new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads, parent, false));
        }
        return myViewHolder;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's type field is passed through unchanged, so onCreateViewHolder and
        // onBindViewHolder agree on which rows are history rows.
        return dataList.get(position).type;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        if (getItemViewType(position) == 0) {
            HistoryItem historyItem = dataList.get(position);
            View titleParent = myViewHolder.itemView;

            View titleView = titleParent.findViewById(IdRes.tvHistoryTitle);
            ((TextView) titleView).setText(historyItem.title);
            View urlParent = myViewHolder.itemView;

            View urlView = urlParent.findViewById(IdRes.tvHistoryUrl);
            ((TextView) urlView).setText(historyItem.url);
            View chooseParent = myViewHolder.itemView;

            View chooseView = chooseParent.findViewById(IdRes.cbHistoryChoose);
            ((CheckBox) chooseView).setChecked(selectedPositions.contains(position));
            // The hidden control is set to INVISIBLE rather than GONE, so it still takes up space
            // and the row layout does not shift when edit mode changes.
            if (editMode) {
                View checkParent = myViewHolder.itemView;

                View checkView = checkParent.findViewById(IdRes.cbHistoryChoose);
                ((CheckBox) checkView).setVisibility(View.VISIBLE);
                View deleteParent = myViewHolder.itemView;

                View deleteView = deleteParent.findViewById(IdRes.btnHistoryDel);
                ((Button) deleteView).setVisibility(View.INVISIBLE);
            } else {
                View checkParent = myViewHolder.itemView;

                View checkView = checkParent.findViewById(IdRes.cbHistoryChoose);
                ((CheckBox) checkView).setVisibility(View.INVISIBLE);
                View deleteParent = myViewHolder.itemView;

                View deleteView = deleteParent.findViewById(IdRes.btnHistoryDel);
                ((Button) deleteView).setVisibility(View.VISIBLE);
            }
            View itemParent = myViewHolder.itemView;

            View itemLayout = itemParent.findViewById(IdRes.cLHistoryItem);
            ((ConstraintLayout) itemLayout).setOnClickListener(new HistoryClickListener(0, position, this));
            View deleteButtonParent = myViewHolder.itemView;

            View deleteButton = deleteButtonParent.findViewById(IdRes.btnHistoryDel);
            ((Button) deleteButton).setOnClickListener(new HistoryClickListener(1, position, this));
            View checkBoxParent = myViewHolder.itemView;
            CheckBox checkBox = (CheckBox) checkBoxParent.findViewById(IdRes.cbHistoryChoose);
            checkBox.setOnClickListener(new HistoryClickListener(2, position, this));
        } else {
            // Ad rows need no entry data. AdManager's shared instance shows an ad into the row's
            // rlItemAds container, using the row's context.
            AdManager adManager = AdManager.getInstance();
            View contextParent = myViewHolder.itemView;
            Context context = contextParent.getContext();
            View adParent = myViewHolder.itemView;

            View adContainer = adParent.findViewById(IdRes.rlItemAds);
            adManager.showAd(context, (RelativeLayout) adContainer);
        }
    }
}
