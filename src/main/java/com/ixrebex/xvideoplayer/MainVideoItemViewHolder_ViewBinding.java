/*
 * Sets the eight view fields of a video row holder by id lookup in the row view, and nulls them
 * again in unbind. Each lookup checks the view's class, so the thumbnail view must be a
 * RoundImageViewByXfermode and the rest must match their declared types.
 */
package com.ixrebex.xvideoplayer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrebex.xvideoplayer.widget.RoundImageViewByXfermode;

public class MainVideoItemViewHolder_ViewBinding implements Unbinder {
    private MainVideoItemViewHolder target;

    public MainVideoItemViewHolder_ViewBinding(MainVideoItemViewHolder target, View source) {
        this.target = target;

        // If the view under this id is not of the given class, the lookup throws instead of
        // returning a wrongly typed view.
        target.mImageView = Utils.findRequiredViewAsType(source,R.id.imageView,"field 'mImageView'",RoundImageViewByXfermode.class);
        target.mVideoFileNameTv = Utils.findRequiredViewAsType(source,R.id.videoFileNameTv,"field 'mVideoFileNameTv'",TextView.class);
        target.mDurationTv = Utils.findRequiredViewAsType(source,R.id.durationTv,"field 'mDurationTv'",TextView.class);
        target.mVideoFileSizeTv = Utils.findRequiredViewAsType(source,R.id.videoFileSizeTv,"field 'mVideoFileSizeTv'",TextView.class);
        target.mLastModifiedTimeTv = Utils.findRequiredViewAsType(source,R.id.lastModifiedTimeTv,"field 'mLastModifiedTimeTv'",TextView.class);
        target.mCheckBox = Utils.findRequiredViewAsType(source,R.id.checkBox,"field 'mCheckBox'",CheckBox.class);
        target.rlMyStudio = Utils.findRequiredViewAsType(source,R.id.rl_my_studio,"field 'rlMyStudio'",RelativeLayout.class);
        target.rlAd = Utils.findRequiredViewAsType(source,R.id.rl_ad,"field 'rlAd'",RelativeLayout.class);
    }

    @Override
    public void unbind() {
        MainVideoItemViewHolder target = this.target;
        // unbind may run only once; a second call throws because target was already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
        target.mVideoFileNameTv = null;
        target.mDurationTv = null;
        target.mVideoFileSizeTv = null;
        target.mLastModifiedTimeTv = null;
        target.mCheckBox = null;
        target.rlMyStudio = null;
        target.rlAd = null;
    }
}
