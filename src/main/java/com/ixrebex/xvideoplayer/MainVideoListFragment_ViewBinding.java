/*
 * Fills five MainVideoListFragment view fields (list, progress bar, empty text, swipe refresh
 * layout, play button) from the fragment's root view, and nulls them in unbind. The fragment's
 * layout must contain all five ids with matching view classes.
 */
package com.ixrebex.xvideoplayer;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainVideoListFragment_ViewBinding implements Unbinder {
    private MainVideoListFragment target;

    public MainVideoListFragment_ViewBinding(MainVideoListFragment target, View source) {
        this.target = target;

        target.mVideoListRCV = Utils.findRequiredViewAsType(source,R.id.videoListRCV,"field 'mVideoListRCV'",RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source,R.id.progressBar,"field 'mProgressBar'",ProgressBar.class);
        target.empty_textView = Utils.findRequiredViewAsType(source,R.id.empty_textView,"field 'empty_textView'",TextView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source,R.id.swipeRefreshLayout,"field 'swipeRefreshLayout'",SwipeRefreshLayout.class);
        target.btnPlay = Utils.findRequiredViewAsType(source,R.id.btn_play,"field 'btnPlay'",ImageView.class);
    }

    @Override
    public void unbind() {
        MainVideoListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // A second unbind call throws here because target was cleared by the first.
        this.target = null;

        target.mVideoListRCV = null;
        target.mProgressBar = null;
        target.empty_textView = null;
        target.swipeRefreshLayout = null;
        target.btnPlay = null;
    }
}
