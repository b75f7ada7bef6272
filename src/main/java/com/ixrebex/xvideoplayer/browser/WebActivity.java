/*
 * Shows the page named by the privacy_policy_url string resource in a WebView, with a progress bar
 * that tracks loading and hides once the page finishes; the up arrow closes the screen.
 */
package com.ixrebex.xvideoplayer.browser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrebex.xvideoplayer.R;

public class WebActivity extends AppCompatActivity {

    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.progressBar2)
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(WebActivity.this);
        setTitle(R.string.privacy_policy);
        // Relies on the theme supplying an action bar; getSupportActionBar returns null otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        };
        mWebView.setWebViewClient(mWebViewClient);
        WebChromeClient mWebChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        };
        mWebView.setWebChromeClient(mWebChromeClient);
        // LOAD_NO_CACHE fetches the page from the network every time, so changes show at once but
        // nothing loads offline.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        final String URL = this.getString(R.string.privacy_policy_url);
        mWebView.loadUrl(URL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so every menu selection counts as handled, though only home
        // does anything.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
