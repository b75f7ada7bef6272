/*
 * Holds the views of one folder row in a RecyclerView: icon, name, video count, check box, and two
 * separate containers, one for the folder and one for an ad.
 */
package com.ixrebex.xvideoplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class MainVideoFolderViewHolder extends RecyclerView.ViewHolder{
    @BindView(R.id.fileIconIv)
    ImageView mFileIconIv;
    @BindView(R.id.fileNameTv)
    TextView mFileNameTv;
    @BindView(R.id.videoCountTv)
    TextView mVideoCountTv;
    @BindView(R.id.checkBox)
    CheckBox mCheckBox;
    @BindView(R.id.rl_folder_video)
    RelativeLayout rlFolderVideo;
    @BindView(R.id.rl_folder_ad)
    RelativeLayout rlFolderAd;

    public MainVideoFolderViewHolder(View itemView) {
        super(itemView);
        // Binding in the constructor means every annotated field is set as soon as the holder
        // exists, before any adapter code touches it.
        ButterKnife.bind(this, itemView);
    }
}
