/*
 * Shows Bookmark entries in a RecyclerView, mixing bookmark rows with ad rows chosen by each
 * entry's type field. getItemViewType reads that type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder either fills a bookmark row with title and URL and wires its taps,
 * or asks AdManager to load an ad into the row's container. The adapter works on the caller's list
 * object itself, so changes to that list appear once the adapter is notified.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.Intrinsics;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;

import java.util.ArrayList;

import app.main.core.IdRes;
import app.main.core.ads.manager.AdManager;
import app.main.core.model.Bookmark;

import unnamed.BookmarkClickListener;

public final class BookmarkListAdapter extends BaseAdapter {
    public final ArrayList<Bookmark> bookmarks;

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // Type 0 is a bookmark row; both onCreateViewHolder and onBindViewHolder treat every other
        // value as an ad row.
        return this.bookmarks.get(position).type;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.bookmarks.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Both click listeners get this adapter and the position as bound, and are told apart only
        // by their first constructor argument: 0 for the whole row, 1 for the more button.
        if (getItemViewType(position) == 0) {
            Object obj = this.bookmarks.get(position);
            Intrinsics.checkExpressionValueIsNotNull(obj, "dataList[position]");
            Bookmark bookmark = (Bookmark) obj;
            RobotoRegularTextView robotoRegularTextView = (RobotoRegularTextView) holder.itemView.findViewById(IdRes.tvBookmarkTitle);
            Intrinsics.checkExpressionValueIsNotNull((Object) robotoRegularTextView, "holder.itemView.tvBookmarkTitle");
            robotoRegularTextView.setText(bookmark.title);
            RobotoRegularTextView robotoRegularTextView2 = (RobotoRegularTextView) holder.itemView.findViewById(IdRes.tvBookmarkUrl);
            Intrinsics.checkExpressionValueIsNotNull((Object) robotoRegularTextView2, "holder.itemView.tvBookmarkUrl");
            robotoRegularTextView2.setText(bookmark.url);
            ((ConstraintLayout) holder.itemView.findViewById(IdRes.cLBookmarkItem)).setOnClickListener(new BookmarkClickListener(0, position, this));
            ((Button) holder.itemView.findViewById(IdRes.btnBookmarkMore)).setOnClickListener(new BookmarkClickListener(1, position, this));
            return;
        }
        // Any non-zero type reaches here, and the ad is requested again on every bind, including
        // when a recycled ad row is rebound.
        AdManager.getInstance().loadBookmarkListAd(holder.itemView.getContext(), (RelativeLayout) holder.itemView.findViewById(IdRes.rlItemAds));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // The layout choice must match getItemViewType, or onBindViewHolder would look up bookmark
        // views in an ad layout.
        if (viewType == 0) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookmark_list, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare\u2026okmark_list,parent,false)");
            return new MyViewHolder(inflate);
        }
        View inflate2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate2, "LayoutInflater.from(pare\u2026ut.item_ads,parent,false)");
        return new MyViewHolder(inflate2);
    }

    /**
     * The list is kept without copying, so the adapter and its caller share one list.
     */
    public BookmarkListAdapter(ArrayList<Bookmark> dataList) {
        Intrinsics.checkParameterIsNotNull(dataList, "dataList");
        this.bookmarks = dataList;
    }
}
