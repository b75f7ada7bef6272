/*
 * Lets the user pick items from a list and add them to the safe box through SafeAddViewModel.
 * onCreate registers with EventBus, builds the list over the items field, observes the view
 * model's safeItems and addSucceeded LiveData, then launches LoadSafeItemsBlock to fill the list.
 * Selection changes arrive as MessageEvent code 10022 and refresh the count in the title. The add
 * button collects the selected rows and launches AddSafeItemsBlock; a true addSucceeded posts
 * event 10023 and closes the screen.
 */
package com.obsavel.allrounddownload.mvvm.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.ixrebex.xvideoplayer.R;
import com.obsavel.allrounddownload.mvvm.ui.adapter.SafeAddListAdapter;
import com.obsavel.allrounddownload.mvvm.viewmodel.SafeAddViewModel;
import com.obsavel.allrounddownload.widget.RobotoBoldButton;

import app.common.bus.post.EventPoster;
import app.main.core.IdRes;
import app.main.core.mvvm.viewmodel.AddSafeItemsBlock;
import app.main.core.mvvm.viewmodel.LoadSafeItemsBlock;
import app.main.core.mvvm.viewmodel.ViewModelExt;
import app.main.core.analytics.Analytics;
import app.main.core.model.SafeItem;
import app.main.core.event.MessageEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SafeAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the viewModel property reference, filled in the static initializer; getViewModel reads
     * entry 0.
     */
    public static final KProperty[] $$delegatedProperties;
    public HashMap viewCache;
    public SafeAddListAdapter adapter;
    public static final Companion Companion;
    /**
     * Backs the adapter and is only cleared and refilled in place by SafeItemsObserver, never
     * reassigned, so the object given to the adapter in onCreate stays the one updated; selected
     * positions index into it.
     */
    public ArrayList<SafeItem> items = new ArrayList<>();
    public final Lazy viewModel$delegate;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }

    /**
     * Pairs this activity's ViewModelStore with its default factory, so the view model is created
     * on the first getValue() and kept in the store across configuration changes.
     */
    public SafeAddActivity() {
        ViewModelFactoryProvider viewModelFactoryProvider = new ViewModelFactoryProvider(this);
        this.viewModel$delegate = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(SafeAddViewModel.class), new ViewModelStoreProvider(this), viewModelFactoryProvider);
    }

    @Override
    public void onClick(View view) {
        // Only the add button is handled; the adapter must already exist from onCreate or a
        // NullPointerException is thrown, and an empty selection shows a toast instead of
        // launching anything.
        if (view.getId() == R.id.btnSafeAdd) {
            Analytics.getInstance(this).logEvent("SAFE_BOX_CLICK_ADD", "保险箱点击添加");
            SafeAddListAdapter safeAddListAdapter = this.adapter;
            if (safeAddListAdapter == null) {
                throw new NullPointerException();
            } else if (safeAddListAdapter.selectedPositions.size() > 0) {
                List<SafeItem> arrayList = new ArrayList<>();
                SafeAddListAdapter safeAddListAdapter2 = this.adapter;
                if (safeAddListAdapter2 != null) {
                    // Maps each selected position back to its SafeItem; selectedPositions is a
                    // HashSet, so the order follows the set's iteration, not row order, e.g.
                    // positions {2, 0} give items 2 and 0 in whatever order the set yields them.
                    Iterator<Integer> it = safeAddListAdapter2.selectedPositions.iterator();
                    while (it.hasNext()) {
                        Integer next = it.next();
                        arrayList.add(this.items.get(next.intValue()));
                    }
                    // This call gives back nothing to inspect; AddResultObserver reacts to the
                    // addSucceeded value instead.
                    SafeAddViewModel model = getViewModel();
                    // 6: the last two optional arguments take their defaults
                    ViewModelExt.launch(ViewModelExt.INSTANCE, model, new AddSafeItemsBlock(model, this, arrayList, null), null, null, 6);
                } else {
                    throw new NullPointerException();
                }
            } else {
                Toast.makeText(this, R.string.str_add_no_tip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_safe_add);
        // Paired with unregister in onDestroy; onEvent can only be delivered between the two.
        EventBus.getDefault().register(this);
        setSupportActionBar((Toolbar) findCachedView(IdRes.toolBarSafeAdd));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setHomeButtonEnabled(true);
        }
        this.adapter = new SafeAddListAdapter(this.items);
        RecyclerView recyclerView = (RecyclerView) findCachedView(IdRes.rvSafeAdd);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(IdRes.rvSafeAdd);
        recyclerView2.setAdapter(this.adapter);
        ActionBar supportActionBar3 = getSupportActionBar();
        if (supportActionBar3 != null) {
            // The title reads count, a space, then str_select, e.g. "0 " plus the select string
            // before any row is picked; a null adapter would make the count the text "null"
            // through String.valueOf.
            CharSequence[] charSequenceArr = new CharSequence[3];
            SafeAddListAdapter safeAddListAdapter = this.adapter;
            HashSet<Integer> selectedPositions;
            charSequenceArr[0] = String.valueOf((safeAddListAdapter == null || (selectedPositions = safeAddListAdapter.selectedPositions) == null) ? null : Integer.valueOf(selectedPositions.size()));
            charSequenceArr[1] = " ";
            charSequenceArr[2] = getResources().getString(R.string.str_select);
            supportActionBar3.setTitle(TextUtils.concat(charSequenceArr));
        }
        ((RobotoBoldButton) findCachedView(IdRes.btnSafeAdd)).setOnClickListener(this);
        // Both observers are tied to this activity's lifecycle and are attached before the load
        // block is launched below.
        getViewModel().safeItems.observe(this, new SafeItemsObserver(this));
        getViewModel().addSucceeded.observe(this, new AddResultObserver(this));
        SafeAddViewModel model = getViewModel();
        ViewModelExt.launch(ViewModelExt.INSTANCE, model, new LoadSafeItemsBlock(model, null), null, null, 6);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFinishing();
        // Matches the register call in onCreate so the bus stops holding this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(MessageEvent messageEvent) {
        // Only code 10022 is acted on; the title is rebuilt as in onCreate, so with three rows
        // selected it shows "3 " followed by the select string.
        if (messageEvent.code == 10022) {
            Analytics.getInstance(this).logEvent("SAFE_BOX_CLICK_SELECT", "保险箱点击选择");
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                CharSequence[] charSequenceArr = new CharSequence[3];
                SafeAddListAdapter safeAddListAdapter = this.adapter;
                HashSet<Integer> selectedPositions;
                charSequenceArr[0] = String.valueOf((safeAddListAdapter == null || (selectedPositions = safeAddListAdapter.selectedPositions) == null) ? null : Integer.valueOf(selectedPositions.size()));
                charSequenceArr[1] = " ";
                charSequenceArr[2] = getResources().getString(R.string.str_select);
                supportActionBar.setTitle(TextUtils.concat(charSequenceArr));
            }
        }
    }

    /**
     * Goes through the Lazy, which creates the view model once and returns that same instance on
     * every later call.
     */
    public final SafeAddViewModel getViewModel() {
        Lazy lazy = this.viewModel$delegate;
        KProperty property = $$delegatedProperties[0];
        return (SafeAddViewModel) lazy.getValue();
    }

    public static final class SafeItemsObserver implements Observer<List<? extends SafeItem>> {
        final SafeAddActivity activity;

        @Override
        public void onChanged(List<? extends SafeItem> list) {
            // Clearing first means a null or empty update leaves the list empty;
            // notifyDataSetChanged then redraws every row since no finer change is computed.
            this.activity.items.clear();
            if (!(list == null || list.isEmpty())) {
                this.activity.items.addAll(list);
            }
            SafeAddListAdapter safeAddListAdapter = this.activity.adapter;
            if (safeAddListAdapter != null) {
                safeAddListAdapter.notifyDataSetChanged();
            }
        }

        SafeItemsObserver(SafeAddActivity safeAddActivity) {
            this.activity = safeAddActivity;
        }
    }

    public static final class AddResultObserver implements Observer<Boolean> {
        final SafeAddActivity activity;

        @Override
        public void onChanged(Boolean bool) {
            // Only true is acted on: toast, post event 10023 with no payload on the default bus,
            // then finish; false leaves the screen open.
            if (bool.booleanValue()) {
                Toast.makeText(this.activity, R.string.str_add_success, Toast.LENGTH_SHORT).show();
                EventPoster.post(10023, null, EventBus.getDefault());
                this.activity.finish();
            }
        }

        AddResultObserver(SafeAddActivity safeAddActivity) {
            this.activity = safeAddActivity;
        }
    }

    /**
     * Memoizes findViewById per id; null results are retried on later calls.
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
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    static {
        // Builds the viewModel property reference with its getter signature, registers it with
        // Reflection, stores it for getViewModel, then creates the Companion.
        PropertyReference1Impl viewModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SafeAddActivity.class), "viewModel",
                "getViewModel()Lcom/obsavel/allrounddownload/mvvm/viewmodel/SafeAddViewModel;");
        Reflection.property1(viewModelProperty);
        $$delegatedProperties = new KProperty[]{viewModelProperty};
        Companion = new Companion(null);
    }
}
