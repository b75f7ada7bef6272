/*
 * Shows one web page in a WebView, under a toolbar whose title comes from the launching intent.
 * start packs the url and title extras that onCreate reads back, and onCreate configures the
 * WebView before loading the url. Views are found through findCachedView, which keeps each lookup
 * in a map.
 */
package com.obsavel.allrounddownload.mvvm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixrebex.xvideoplayer.R;

import java.util.HashMap;

public final class WebActivity extends BaseActivity {
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        setSupportActionBar((Toolbar) findCachedView(R.id.toolBarWeb));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setHomeButtonEnabled(true);
        }

        // May be null when the extra is absent; the action bar then has no title text.
        String title = getIntent().getStringExtra("title");

        ActionBar supportActionBar3 = getSupportActionBar();
        if (supportActionBar3 != null) {
            supportActionBar3.setTitle(title);
        }

        WebView webView = (WebView) findCachedView(R.id.wv);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // Cached content is used even when expired, and the network only when nothing is cached,
        // so a previously seen page may appear out of date.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        // An HTTPS page will not load any HTTP subresources under this mode.
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        String url = getIntent().getStringExtra("url");
        // Without a url extra the WebView stays blank.
        if (url != null) {
            ((WebView) findCachedView(R.id.wv)).loadUrl(url);
        }
    }

    public View findCachedView(int resId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // The id is boxed explicitly as the map key; a null result is stored but still counts as a
        // miss on the next call.
        View findViewById = (View) this.viewCache.get(Integer.valueOf(resId));
        if (findViewById == null) {
            findViewById = findViewById(resId);
            this.viewCache.put(Integer.valueOf(resId), findViewById);
        }
        return findViewById;
    }

    public static final void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        // These extra keys must match the ones onCreate reads, or the page and title come out
        // null.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the toolbar closes the page and returns to the screen that started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
