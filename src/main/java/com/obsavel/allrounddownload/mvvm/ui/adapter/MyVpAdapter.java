/*
 * Pages a fixed list of already-built views. Each page adds its list view to the container when
 * instantiated and uses that same view as its page key.
 */
package com.obsavel.allrounddownload.mvvm.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.PagerAdapter;

import java.util.List;

public class MyVpAdapter extends PagerAdapter {
    public List<View> views;

    public MyVpAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough here.
        return view == object;
    }

    /**
     * 加载布局
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so the matching removeView in destroyItem must run
        // before this page is instantiated again.
        container.addView(views.get(position));
        return views.get(position);
    }

    /**
     * 销毁已经加载过的item布局
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
