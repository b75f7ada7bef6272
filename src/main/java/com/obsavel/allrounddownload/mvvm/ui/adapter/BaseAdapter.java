/*
 * Abstract RecyclerView adapter base that exposes public, settable listener fields for item taps
 * and "more" taps, and declares a typed data-tap callback that has no field here.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.view.View;

import android.support.v7.widget.RecyclerView;

public abstract class BaseAdapter extends RecyclerView.Adapter<MyViewHolder>  {
    public interface OnItemClickListener{
        public void onItemClick(int pos, View view);
    }
    public OnItemClickListener itemClickListener;

    public interface OnItemMoreClickListener {
        void onItemMoreClick(int pos, View view);
    }
    public OnItemMoreClickListener moreClickListener;

    public interface OnItemDataClickListener<T>{
        public void onItemDataClick(int pos, T data, View view);
    }
}
