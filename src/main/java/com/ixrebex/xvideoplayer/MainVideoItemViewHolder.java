/*
 * Holds the views of one video row in a RecyclerView: a rounded thumbnail, the name, duration,
 * size and modified time texts, a check box, and two separate containers for the video content and
 * for an ad.
 */
package com.ixrebex.xvideoplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrebex.xvideoplayer.widget.RoundImageViewByXfermode;

public class MainVideoItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.imageView)
    RoundImageViewByXfermode mImageView;
    @BindView(R.id.videoFileNameTv)
    TextView mVideoFileNameTv;
    @BindView(R.id.durationTv)
    TextView mDurationTv;
    @BindView(R.id.videoFileSizeTv)
    TextView mVideoFileSizeTv;
    @BindView(R.id.lastModifiedTimeTv)
    TextView mLastModifiedTimeTv;
    @BindView(R.id.checkBox)
    CheckBox mCheckBox;
    @BindView(R.id.rl_my_studio)
    RelativeLayout rlMyStudio;
    @BindView(R.id.rl_ad)
    RelativeLayout rlAd;

    public MainVideoItemViewHolder(View itemView) {
        super(itemView);
        // Binding here fills all eight annotated fields when the holder is created, so they can be
        // used as soon as the holder exists.
        ButterKnife.bind(this, itemView);
    }
}
