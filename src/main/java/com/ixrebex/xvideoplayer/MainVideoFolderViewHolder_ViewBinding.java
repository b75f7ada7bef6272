/*
 * Sets the six view fields of a folder row holder by id lookup in the row view, and nulls them in
 * unbind. Any missing id or wrong view class makes the constructor throw.
 */
package com.ixrebex.xvideoplayer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainVideoFolderViewHolder_ViewBinding implements Unbinder {
    private MainVideoFolderViewHolder target;

    public MainVideoFolderViewHolder_ViewBinding(MainVideoFolderViewHolder target, View source) {
        this.target = target;

        target.mFileIconIv = Utils.findRequiredViewAsType(source,R.id.fileIconIv,"field 'mFileIconIv'",ImageView.class);
        target.mFileNameTv = Utils.findRequiredViewAsType(source,R.id.fileNameTv,"field 'mFileNameTv'",TextView.class);
        target.mVideoCountTv = Utils.findRequiredViewAsType(source,R.id.videoCountTv,"field 'mVideoCountTv'",TextView.class);
        // The same checkBox id is also bound in the video row holder, so both row layouts must
        // define it.
        target.mCheckBox = Utils.findRequiredViewAsType(source,R.id.checkBox,"field 'mCheckBox'",CheckBox.class);
        target.rlFolderVideo = Utils.findRequiredViewAsType(source,R.id.rl_folder_video,"field 'rlFolderVideo'",RelativeLayout.class);
        target.rlFolderAd = Utils.findRequiredViewAsType(source,R.id.rl_folder_ad,"field 'rlFolderAd'",RelativeLayout.class);
    }

    @Override
    public void unbind() {
        MainVideoFolderViewHolder target = this.target;
        // Clearing target first makes a repeated unbind throw instead of silently nulling fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFileIconIv = null;
        target.mFileNameTv = null;
        target.mVideoCountTv = null;
        target.mCheckBox = null;
        target.rlFolderVideo = null;
        target.rlFolderAd = null;
    }
}
