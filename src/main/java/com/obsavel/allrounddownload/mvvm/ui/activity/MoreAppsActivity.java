/*
 * Displays the native ads held in the static NativeAdManager.nativeAds collection as a vertical
 * list, under a toolbar with an up arrow and a title from a string resource. The overridden
 * finish() releases the ad manager for this activity before closing, so every close that goes
 * through finish(), including the up-arrow handler, frees the ads first.
 */
package com.obsavel.allrounddownload.mvvm.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrebex.xvideoplayer.R;
import com.obsavel.allrounddownload.mvvm.ui.adapter.MoreAppListAdapter;

import app.main.core.IdRes;
import app.main.core.ads.NativeAdManager;

import java.util.HashMap;

public final class MoreAppsActivity extends BaseActivity {
    public HashMap viewCache;
    public MoreAppListAdapter adapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_more_apps);
        // The toolbar must become the support action bar before the getSupportActionBar() calls
        // below can return it for the up arrow and title.
        setSupportActionBar((Toolbar) findCachedView(IdRes.toolBarMoreApps));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setHomeButtonEnabled(true);
        }
        ActionBar supportActionBar3 = getSupportActionBar();
        if (supportActionBar3 != null) {
            supportActionBar3.setTitle(R.string.str_more_app);
        }
        // The adapter gets the collection as it stands when onCreate runs; nothing in this class
        // notifies it of later changes.
        this.adapter = new MoreAppListAdapter(NativeAdManager.nativeAds);
        RecyclerView recyclerView = (RecyclerView) findCachedView(IdRes.rvMoreApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(IdRes.rvMoreApps);
        recyclerView2.setAdapter(this.adapter);
    }

    @Override
    public void finish() {
        NativeAdManager.release(this);
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow reports android.R.id.home; finish() runs, and the call still falls through
        // to the superclass, whose result is returned.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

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
