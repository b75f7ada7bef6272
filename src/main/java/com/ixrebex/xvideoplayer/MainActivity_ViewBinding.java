/*
 * Fills five MainActivity view fields by looking each id up in the given root view, and clears
 * them again in unbind. Each lookup throws if the view is missing or is not of the stated class,
 * so the layout must contain all five ids.
 */
package com.ixrebex.xvideoplayer;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // The quoted field name is only used in the exception message raised when the lookup
        // fails.
        target.mMainProgressBar = Utils.findRequiredViewAsType(source,R.id.mainProgressBar,"field 'mMainProgressBar'",ProgressBar.class);
        target.mTryAgainBtn = Utils.findRequiredViewAsType(source,R.id.tryAgainBtn,"field 'mTryAgainBtn'",Button.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source,R.id.emptyView,"field 'mEmptyView'",LinearLayout.class);
        target.tbMain = Utils.findRequiredViewAsType(source,R.id.tb_main,"field 'tbMain'",TabLayout.class);
        target.container = Utils.findRequiredViewAsType(source,R.id.container,"field 'container'",FrameLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // unbind works once per binding; a second call finds target already nulled and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMainProgressBar = null;
        target.mTryAgainBtn = null;
        target.mEmptyView = null;
        target.tbMain = null;
        target.container = null;
    }
}
