/*
 * Hosts a three-page tab screen: a PlayerFragment and a FolderFragment (both given mediaType 0)
 * and a FavoriteFragment, shown in a CustomViewPager and mirrored by a TabLayout whose tabs are
 * added in the same order, so tab index and page index match. Views are looked up through
 * getCachedView, which needs the view inflated in onCreateView; the cache is emptied in
 * onDestroyView. The fragment registers with EventBus when its view is created, and an event with
 * code 10029 swaps the tab header for a back button and a text title taken from the event's
 * bundle.
 */
package com.obsavel.allrounddownload.mvvm.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixrebex.xvideoplayer.R;
import com.google.android.material.tabs.TabLayout;
import com.obsavel.allrounddownload.mvvm.ui.adapter.MyFragmentPagerAdapter;
import com.obsavel.allrounddownload.mvvm.ui.view.CustomViewPager;
import com.obsavel.allrounddownload.widget.RobotoBoldTextView;

import app.download.common.IdRes;
import app.download.common.mvvm.ui.fragment.TabSelectedListener;
import app.download.common.mvvm.ui.fragment.BackButtonClickListener;
import app.download.common.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ClickListener;

public final class PlayFragment extends Fragment {

    /**
     * Maps view ids to views found under the current root; filled lazily by getCachedView and
     * cleared in onDestroyView so views of a discarded hierarchy are not handed out again.
     */
    public HashMap viewCache;

    public MyFragmentPagerAdapter pagerAdapter = null;
    /**
     * Page list in pager order: index 0 player, 1 folder, 2 favorites.
     */
    public List<Fragment> fragments = new ArrayList<>();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared first so a repeated call rebuilds three pages instead of appending a second set.
        fragments.clear();
        FolderFragment folderFragment = new FolderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mediaType", 0);
        folderFragment.setArguments(bundle);
        PlayerFragment playerFragment = new PlayerFragment();
        Bundle playerBundle = new Bundle();
        playerBundle.putInt("mediaType", 0);
        playerFragment.setArguments(playerBundle);
        fragments.add(playerFragment);
        fragments.add(folderFragment);

        fragments.add(new FavoriteFragment());
        FragmentManager childFragmentManager = getChildFragmentManager();
        pagerAdapter = new MyFragmentPagerAdapter(childFragmentManager, fragments);
        // These lookups rely on onCreateView having inflated fragment_play; with no view,
        // getCachedView returns null and the calls below would throw.
        CustomViewPager viewPagerPlayFragment = (CustomViewPager) getCachedView(IdRes.viewPagerPlayFragment);
        TabLayout tabLayoutPlayFragment = (TabLayout) getCachedView(IdRes.tabLayoutPlayFragment);
        viewPagerPlayFragment.setAdapter(pagerAdapter);
        // A limit of 3 with only three pages keeps every page's fragment alive while switching
        // tabs.
        viewPagerPlayFragment.setOffscreenPageLimit(3);
        TabLayout.Tab tabAll =  tabLayoutPlayFragment.newTab();
        tabAll.setText(R.string.string_all);
        TabLayout.Tab tabFold =  tabLayoutPlayFragment.newTab();
        tabFold.setText(R.string.string_fold);

        TabLayout.Tab tabFavorite = tabLayoutPlayFragment.newTab();
        tabFavorite.setText(R.string.str_my_favorite);
        tabLayoutPlayFragment.addTab(tabAll);
        tabLayoutPlayFragment.addTab(tabFold);
        tabLayoutPlayFragment.addTab(tabFavorite);
        // Two-way sync: tab selection is handed to TabSelectedListener with the pager, and swipes
        // update the selected tab through the page-change listener added next.
        TabSelectedListener tabListener = new TabSelectedListener(this, viewPagerPlayFragment);
        tabLayoutPlayFragment.addOnTabSelectedListener(tabListener);
        viewPagerPlayFragment.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(tabLayoutPlayFragment));

        Button btnPlayTitleBack = (Button) getCachedView(IdRes.btnPlayTitleBack);
        // The back button's listener gets the same folder page instance placed in the pager, not a
        // new one.
        btnPlayTitleBack.setOnClickListener(new BackButtonClickListener(this,folderFragment));

        Context context = getContext();
        // Falls back to 1 when the key is unset and to 0 when the fragment has no context; the
        // value becomes the button's drawable level.
        int itemType = context != null ? context.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getInt("item_type", 1) : 0;
        ImageButton btnPlayTitleType = (ImageButton) getCachedView(IdRes.btnPlayTitleType);
        btnPlayTitleType.setImageLevel(itemType);

        btnPlayTitleType.setOnClickListener(new ClickListener(0, this));

        ImageButton btnPlayTitleSort = (ImageButton) getCachedView(IdRes.btnPlayTitleSort);
        btnPlayTitleSort.setOnClickListener(new ClickListener(1, this));
    }


    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView: onEvent touches this view's widgets.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(MessageEvent myEvent) {
        // Only code 10029 is handled; other codes are ignored. The tab bar, logo and title image
        // are hidden and the back button and text title shown in their place.
        if (myEvent.getCode() == 10029) {
            getCachedView(IdRes.tabLayoutPlayFragment).setVisibility(View.GONE);
            getCachedView(IdRes.ivPlayLogo).setVisibility(View.GONE);
            getCachedView(IdRes.ivPlayTitle).setVisibility(View.GONE);
            getCachedView(IdRes.btnPlayTitleBack).setVisibility(View.VISIBLE);
            RobotoBoldTextView tvPlayTitle = (RobotoBoldTextView) getCachedView(IdRes.tvPlayTitle);
            tvPlayTitle.setVisibility(View.VISIBLE);
            // A missing bundle leaves the title text null rather than failing.
            tvPlayTitle.setText(myEvent.getBundle() != null ? myEvent.getBundle().getString("albumName") : null);
        }

    }

    // 按 id 缓存已查找到的视图
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null stored for an id that was not found counts as a miss, so findViewById runs again
        // on the next call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_play, container, false);
    }
}
