/*
 * Connects SafeBoxListFragment to its inflated layout. The constructor looks up the add button,
 * list, refresh layout and restore bar by id and stores them in the fragment's fields. It also
 * routes clicks on the button and the bar to onViewClicked. unbind, reached through the fragment's
 * stored Unbinder, clears those fields, detaches both click listeners and drops its target, so a
 * second call throws IllegalStateException.
 */
package com.ixrebex.xvideoplayer.safebox;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrebex.xvideoplayer.R;

public class SafeBoxListFragment_ViewBinding implements Unbinder {
    private SafeBoxListFragment target;

    /**
     * The two clickable views are kept here so unbind can remove their listeners after the
     * fragment's fields are nulled.
     */
    private View safeBoxAddView;
    private View safeBoxDecryView;

    public SafeBoxListFragment_ViewBinding(final SafeBoxListFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ib_safe_box_add, "field 'ibSafeBoxAdd' and method 'onViewClicked'");
        target.ibSafeBoxAdd = Utils.castView(view, R.id.ib_safe_box_add, "field 'ibSafeBoxAdd'", ImageButton.class);
        safeBoxAddView = view;
        // The DebouncingOnClickListener forwards the click to the fragment. After one click it
        // ignores further clicks until a runnable it posts on the view has run, so a fast double
        // tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.rvSafeBoxList = Utils.findRequiredViewAsType(source, R.id.rv_safe_box_list, "field 'rvSafeBoxList'", RecyclerView.class);
        target.srlSafeBox = Utils.findRequiredViewAsType(source, R.id.srl_safe_box, "field 'srlSafeBox'", SwipeRefreshLayout.class);
        view = Utils.findRequiredView(source, R.id.rl_safe_box_decry, "field 'rlSafeBoxDecry' and method 'onViewClicked'");
        target.rlSafeBoxDecry = Utils.castView(view, R.id.rl_safe_box_decry, "field 'rlSafeBoxDecry'", RelativeLayout.class);
        safeBoxDecryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        SafeBoxListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ibSafeBoxAdd = null;
        target.rvSafeBoxList = null;
        target.srlSafeBox = null;
        target.rlSafeBoxDecry = null;

        safeBoxAddView.setOnClickListener(null);
        safeBoxAddView = null;
        safeBoxDecryView.setOnClickListener(null);
        safeBoxDecryView = null;
    }
}
