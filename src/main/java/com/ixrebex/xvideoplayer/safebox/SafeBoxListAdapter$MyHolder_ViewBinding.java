/*
 * Binds the row views of a SafeBoxListAdapter.MyHolder to its fields and later clears them. The
 * constructor takes the holder and its inflated row, looks up each view by id with its expected
 * type, and stores it in the matching holder field. unbind nulls those fields and this binding's
 * own reference to the holder, so a second unbind finds it null and throws IllegalStateException.
 */
package com.ixrebex.xvideoplayer.safebox;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.widget.RoundImageViewByXfermode;

public class SafeBoxListAdapter$MyHolder_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled on the first unbind; its null state is how a repeated
     * unbind is detected.
     */
    private SafeBoxListAdapter.MyHolder target;

    public SafeBoxListAdapter$MyHolder_ViewBinding(SafeBoxListAdapter.MyHolder target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", RoundImageViewByXfermode.class);
        target.videoFileNameTv = Utils.findRequiredViewAsType(source, R.id.videoFileNameTv, "field 'videoFileNameTv'", TextView.class);
        target.durationTv = Utils.findRequiredViewAsType(source, R.id.durationTv, "field 'durationTv'", TextView.class);
        target.videoFileSizeTv = Utils.findRequiredViewAsType(source, R.id.videoFileSizeTv, "field 'videoFileSizeTv'", TextView.class);
        target.lastModifiedTimeTv = Utils.findRequiredViewAsType(source, R.id.lastModifiedTimeTv, "field 'lastModifiedTimeTv'", TextView.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        SafeBoxListAdapter.MyHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.videoFileNameTv = null;
        target.durationTv = null;
        target.videoFileSizeTv = null;
        target.lastModifiedTimeTv = null;
        target.checkBox = null;
    }
}
