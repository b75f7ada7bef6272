/*
 * Shows PopularSite entries with a single layout: each row gets the site's icon resource and
 * title, and a tap on the whole row goes to BrowserHomeItemClickListener along with this adapter
 * and the row's position.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.ixrebex.xvideoplayer.R;

import java.util.ArrayList;

import app.main.core.IdRes;
import app.main.core.browser.PopularSite;
import app.main.core.ui.adapter.listener.BrowserHomeItemClickListener;

public final class BrowserHomeAdapter extends BaseAdapter  {
    /**
     * Order and size of this list decide what each position shows; getItemCount reads its current
     * size.
     */
    public final ArrayList<PopularSite> homeItems;

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.homeItems.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Object obj = this.homeItems.get(position);
        Intrinsics.checkExpressionValueIsNotNull(obj, "dataList[position]");
        final PopularSite popularSite = (PopularSite) obj;
        ((ImageView) holder.itemView.findViewById(IdRes.ivItemBrowserHome)).setImageResource(popularSite.iconRes);
        TextView textView = (TextView) holder.itemView.findViewById(IdRes.tvItemBrowserHome);
        Intrinsics.checkExpressionValueIsNotNull(textView, "holder.itemView.tvItemBrowserHome");
        textView.setText(popularSite.title);
        // The position is fixed when the row is bound, so after items are added or removed the
        // adapter must be notified so rows rebind with current indices.
        holder.itemView.setOnClickListener(new BrowserHomeItemClickListener(this, position));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browser_home, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare\u2026rowser_home,parent,false)");
        return new MyViewHolder(inflate);
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public BrowserHomeAdapter(ArrayList<PopularSite> dataList) {
        Intrinsics.checkParameterIsNotNull(dataList, "dataList");
        this.homeItems = dataList;
    }
}
