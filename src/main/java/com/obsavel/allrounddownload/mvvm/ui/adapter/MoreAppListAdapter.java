/*
 * Shows a list of NativeAd entries, one item_more_app row per ad. Each row shows the ad's name and
 * description, loads its icon from getIconUrl() with Glide, and registers the row view with the
 * ad. The list is kept by reference, so its size always gives the current row count.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lib.core.IdRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.enjoy.ads.NativeAd;
import com.ixrebex.xvideoplayer.R;

import java.util.ArrayList;

/**
 * Adapter for more app recyclerView
 */
public final class MoreAppListAdapter extends BaseAdapter {

    public final ArrayList<NativeAd> ads;

    public MoreAppListAdapter(ArrayList<NativeAd> dataList) {
        super();
        this.ads = dataList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {
        NativeAd nativeAd = ads.get(position);
        View view = viewHolder.itemView;

        View nameView = view.findViewById(IdRes.tvItemMoreAppName);
        ((TextView) nameView).setText(nativeAd.getName());
        View descriptionParent = viewHolder.itemView;

        View descriptionView = descriptionParent.findViewById(IdRes.tvItemMoreAppDes);
        ((TextView) descriptionView).setText(nativeAd.getDescription());
        // The whole row view is registered, not only the name or icon, and this happens again each
        // time the row is bound.
        nativeAd.registerView(viewHolder.itemView);
        View contextParent = viewHolder.itemView;
        // The Glide request uses the row's context and loads the icon URL into ivItemMoreApp.
        RequestBuilder<Drawable> iconRequest = Glide.with(contextParent.getContext()).load(nativeAd.getIconUrl());
        View iconParent = viewHolder.itemView;

        View iconView = iconParent.findViewById(IdRes.ivItemMoreApp);
        iconRequest.into((ImageView) iconView);
    }
}
