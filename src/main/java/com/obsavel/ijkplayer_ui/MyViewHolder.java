/*
 * Bare RecyclerView view holder that only wraps an item view, adding no fields or behaviour.
 */
package com.obsavel.ijkplayer_ui;

import android.view.View;

import android.support.v7.widget.RecyclerView;

public final class MyViewHolder extends RecyclerView.ViewHolder {
    public MyViewHolder(View itemView) {
        super(itemView);
    }

}
