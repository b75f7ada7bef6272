/*
 * ButterKnife binding for VideoListActivity, created by ButterKnife.bind(this) in onCreate with
 * the window's view tree. It fills rvVideoList and btnVideoListAdd and routes button clicks to
 * onViewClicked. unbind reverses this once by nulling the fields and removing the listener.
 */
package com.ixrebex.xvideoplayer.safebox;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrebex.xvideoplayer.R;

public class VideoListActivity_ViewBinding implements Unbinder {

    private VideoListActivity target;

    private View addView;

    public VideoListActivity_ViewBinding(VideoListActivity target, View source) {
        this.target = target;

        target.rvVideoList = Utils.findRequiredViewAsType(source, R.id.rv_video_list, "field 'rvVideoList'", RecyclerView.class);
        // One lookup serves both the field and the click handler, so the error message names both.
        View view = Utils.findRequiredView(source, R.id.btn_video_list_add, "field 'btnVideoListAdd' and method 'onViewClicked'");
        target.btnVideoListAdd = Utils.castView(view, R.id.btn_video_list_add, "field 'btnVideoListAdd'", Button.class);
        this.addView = view;
        // ButterKnife's debouncing listener ignores further clicks until its re-enable message
        // runs on the main thread, which cuts out rapid repeats.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        VideoListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvVideoList = null;
        target.btnVideoListAdd = null;

        // addView is kept only so that unbind can detach this listener.
        addView.setOnClickListener(null);
        addView = null;
    }
}
