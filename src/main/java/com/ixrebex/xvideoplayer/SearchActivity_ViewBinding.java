/*
 * Binds SearchActivity's search field, result list and empty text by id, and routes clicks on the
 * back and search views to onViewClicked. unbind nulls the fields and detaches both click
 * listeners.
 */
package com.ixrebex.xvideoplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    private View rlBackView;
    private View ivSearchView;

    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.target = target;

        target.etSearch = Utils.findRequiredViewAsType(source,R.id.et_search,"field 'etSearch'",EditText.class);
        target.rvSearch = Utils.findRequiredViewAsType(source,R.id.rv_search,"field 'rvSearch'",RecyclerView.class);
        target.emptyTextView = Utils.findRequiredViewAsType(source,R.id.empty_textView,"field 'emptyTextView'",TextView.class);
        // Only the view is kept here, not an activity field; the string is used in the error
        // message if the id is missing.
        rlBackView = Utils.findRequiredView(source,R.id.rl_back,"method 'onViewClicked'");
        // ButterKnife's DebouncingOnClickListener ignores a second click that arrives before the
        // first has been handled, then forwards the clicked view to onViewClicked, which tells the
        // two views apart by id.
        rlBackView.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        ivSearchView = Utils.findRequiredView(source,R.id.iv_search,"method 'onViewClicked'");
        ivSearchView.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etSearch = null;
        target.rvSearch = null;
        target.emptyTextView = null;
        // Removing the listeners stops the views from keeping a reference to the activity after
        // unbind.
        rlBackView.setOnClickListener(null);
        rlBackView = null;
        ivSearchView.setOnClickListener(null);
        ivSearchView = null;
    }
}
