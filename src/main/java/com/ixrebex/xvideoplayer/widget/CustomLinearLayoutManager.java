package com.ixrebex.xvideoplayer.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import logging.android.util.Logger;

/**
 * The lists change their data in place (deletes, rescans) and only then notify, so a layout pass
 * can meet stale positions; that layout is dropped instead of crashing, and the next notify lays
 * the list out again.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.log(e);
        }
    }
}
