/*
 * A RecyclerView holder that only keeps the inflated item view. The adapters look up child views
 * by id each time they bind.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.view.View;

import android.support.v7.widget.RecyclerView;

public final class MyViewHolder extends RecyclerView.ViewHolder {
    public MyViewHolder(View itemView) {
        super(itemView);
    }
}
