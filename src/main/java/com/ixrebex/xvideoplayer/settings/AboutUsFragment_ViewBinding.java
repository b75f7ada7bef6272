/*
 * Connects AboutUsFragment to its views. The constructor looks up the version label and both
 * clickable views, and fails if any of them is missing. It sends their clicks through debouncing
 * listeners to onViewClicked. unbind undoes this once, clearing the field and both listeners;
 * calling it again throws.
 */
package com.ixrebex.xvideoplayer.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrebex.xvideoplayer.R;

public class AboutUsFragment_ViewBinding implements Unbinder {
    private AboutUsFragment target;

    /**
     * Kept only so that unbind can detach their listeners.
     */
    private View viewIconIv;
    private View viewSubtitleProviderUrl;

    public AboutUsFragment_ViewBinding(final AboutUsFragment target, View source) {
        this.target = target;

        View view;
        target.mVersionTv = Utils.findRequiredViewAsType(source, R.id.versionTv, "field 'mVersionTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iconIv, "method 'onViewClicked'");
        viewIconIv = view;
        // The debouncing listener ignores rapid repeat clicks before it forwards them.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.subtitleProviderUrl, "method 'onViewClicked'");
        viewSubtitleProviderUrl = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        AboutUsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first marks the bindings as released, so a later call fails at the null
        // check.
        this.target = null;

        target.mVersionTv = null;

        viewIconIv.setOnClickListener(null);
        viewIconIv = null;
        viewSubtitleProviderUrl.setOnClickListener(null);
        viewSubtitleProviderUrl = null;
    }
}
