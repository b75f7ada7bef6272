/*
 * Shows a vertical list of interest tags built from string resources, with a skip text and a
 * confirm button. onCreate first makes sure a user type is stored in the all_download_info
 * preferences. It then wires the skip text and the confirm button to the same listener class with
 * different first arguments, gives the tag array to the adapter with an item click listener, and
 * logs that the window was shown.
 */
package com.obsavel.allrounddownload.mvvm.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;
import com.obsavel.allrounddownload.mvvm.ui.adapter.InterestListAdapter;
import com.obsavel.allrounddownload.widget.RobotoMediumButton;

import app.main.core.IdRes;
import app.main.core.mvvm.ui.activity.InterestChooseListener;
import app.main.core.analytics.Analytics;

import java.util.HashMap;

import unnamed.ClickListener;

public final class InterestChooseActivity extends BaseActivity {
    public HashMap viewCache;
    public InterestListAdapter adapter;
    public String[] interestTags = {""};

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_interest_choose);
        // Reads with an empty-string default, so a missing key and a stored empty value both count
        // as no user type.
        String userType = getSharedPreferences("all_download_info", MODE_PRIVATE).getString("user_type", "");
        // First launch: no user type stored yet, default to "A"
        if (userType == null || userType.length() == 0) {
            getSharedPreferences("all_download_info", MODE_PRIVATE).edit().putString("user_type", "A").apply();
        }
        ((RobotoRegularTextView) findCachedView(IdRes.tvInterestJump)).setOnClickListener(new ClickListener(0, this));
        String tag1 = getResources().getString(R.string.string_interest_window_tag1);
        String tag2 = getResources().getString(R.string.string_interest_window_tag2);
        String tag3 = getResources().getString(R.string.string_interest_window_tag3);
        String tag4 = getResources().getString(R.string.string_interest_window_tag4);
        String tag5 = getResources().getString(R.string.string_interest_window_tag5);
        String tag6 = getResources().getString(R.string.string_interest_window_tag6);
        String tag8 = getResources().getString(R.string.string_interest_window_tag8);
        // The array must be built before the adapter because the adapter takes it at construction;
        // seven tags, in the order listed here.
        this.interestTags = new String[]{tag1, tag2, tag3, tag4, tag5, tag6, tag8};
        this.adapter = new InterestListAdapter(this.interestTags);
        RecyclerView recyclerView = (RecyclerView) findCachedView(IdRes.rvInterest);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(IdRes.rvInterest);
        recyclerView2.setAdapter(this.adapter);
        InterestListAdapter interestListAdapter = this.adapter;
        // The listener is set on the same adapter instance already attached to the list, so row
        // taps are handled by InterestChooseListener for this activity.
        if (interestListAdapter != null) {
            interestListAdapter.itemClickListener = new InterestChooseListener(this);
        }
        ((RobotoMediumButton) findCachedView(IdRes.btnInterestSure)).setOnClickListener(new ClickListener(1, this));
        Analytics.getInstance(this).logEvent("展示推荐弹窗", "展示推荐弹窗");
    }

    /**
     * Returns the view for an id, calling findViewById only until a non-null view has been cached;
     * the map is created on first use. A null lookup is stored too, but since get then yields
     * null, the next call looks it up again.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
