/*
 * Binds the activity's folder RecyclerView by id in the constructor and nulls it in unbind;
 * clearing its own target reference makes a second unbind throw IllegalStateException.
 */
package com.ixrebex.xvideoplayer.safebox;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrebex.xvideoplayer.R;

public class VideoFolderListActivity_ViewBinding implements Unbinder {
    private VideoFolderListActivity target;

    public VideoFolderListActivity_ViewBinding(VideoFolderListActivity target, View source) {
        this.target = target;

        target.rvFolderList = Utils.findRequiredViewAsType(source, R.id.rv_folder_list, "field 'rvFolderList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        VideoFolderListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvFolderList = null;
    }
}
