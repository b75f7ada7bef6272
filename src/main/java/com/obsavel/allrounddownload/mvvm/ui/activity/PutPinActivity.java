/*
 * Asks for the safe box PIN in a PingEditView under a toolbar with an up arrow. onCreate focuses
 * the PIN field and hands input completion to PinInputListener. The forget text is routed to this
 * activity's onClick, which logs an analytics event and swaps this screen for FindPinActivity.
 * findCachedView memoizes view lookups by id.
 */
package com.obsavel.allrounddownload.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.view.RobotoRegularTextView;
import com.obsavel.allrounddownload.mvvm.ui.view.PingEditView;

import app.main.core.IdRes;
import app.main.core.mvvm.ui.activity.PinInputListener;
import app.main.core.analytics.Analytics;

import java.util.HashMap;

public final class PutPinActivity extends BaseActivity implements View.OnClickListener {
    public HashMap viewCache;

    @Override
    public void onClick(View view) {
        // Only the forget text is wired to this listener, so other ids do nothing; finishing after
        // starting FindPinActivity keeps back navigation from returning to the PIN screen.
        if (view.getId() == R.id.tvPutPinForget) {
            Analytics.getInstance(this).logEvent("SAFE_CLICK_FORGET", "保险箱点击忘记密码");
            startActivity(new Intent(this, FindPinActivity.class));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_put_pin);
        setSupportActionBar((Toolbar) findCachedView(IdRes.toolBarPutPin));
        // Each getSupportActionBar() result is null-checked before use; the title comes from
        // str_safe_box.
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
            supportActionBar3.setTitle(R.string.str_safe_box);
        }
        ((PingEditView) findCachedView(IdRes.etPassword)).requestFocus();
        ((PingEditView) findCachedView(IdRes.etPassword)).setInputFinishListener(new PinInputListener(this));
        ((RobotoRegularTextView) findCachedView(IdRes.tvPutPinForget)).setOnClickListener(this);
    }

    /**
     * Memoizes findViewById per id in a map created on first use; null results are stored but
     * looked up again on the next call.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Closes on the up arrow, then still returns the superclass result.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
