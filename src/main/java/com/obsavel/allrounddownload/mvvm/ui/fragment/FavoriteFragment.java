/*
 * Shows the user's favorite media entries in a two-column staggered grid with pull-to-refresh,
 * backed by FavoriteViewModel. A load is requested in onCreateView, when an EventBus MessageEvent
 * with code 10028 arrives, and after a delete succeeds. The results reach the observers attached
 * in onViewCreated, which refill dataList in place (the same list the adapter renders) and refresh
 * the adapter. A load-state observer shows a loading dialog while loading and, on completion,
 * hides it and stops the refresh spinner. The EventBus registration lasts from onCreateView to
 * onDestroy, and view lookups are cached until onDestroyView.
 */
package com.obsavel.allrounddownload.mvvm.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.core.event.MessageEvent;
import app.common.core.mvvm.state.LoadState;
import app.common.core.mvvm.ui.listener.FavoriteChildClickListener;
import app.common.core.mvvm.ui.listener.FavoriteItemClickListener;
import app.common.core.mvvm.ui.listener.FavoriteRefreshListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixrebex.xvideoplayer.R;
import com.obsavel.allrounddownload.mvvm.ui.adapter.FavoriteAdapter;
import com.obsavel.allrounddownload.mvvm.viewmodel.FavoriteViewModel;
import com.obsavel.ijkplayer_ui.bean.VideoFileData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.LoadingTimeoutRunnable;

public final class FavoriteFragment extends Fragment {
    /**
     * Holds the Kotlin property reference for viewModel, built once in the static block;
     * getViewModel reads slot 0, but only the lazy supplies the value.
     */
    public static final KProperty[] delegatedProperties;
    /**
     * Shared by reference with the adapter created in onViewCreated, so updates must clear and
     * refill this list rather than replace it, or the adapter would keep rendering the old list.
     */
    public List<VideoFileData> dataList = new ArrayList();
    /**
     * Rebuilt from dataList on every non-null favorites update. It keeps only entries whose type
     * contains "video" or "audio".
     */
    public final ArrayList<VideoFileData> filteredList;
    /**
     * Null until onViewCreated runs, which is why each later use checks it first.
     */
    public FavoriteAdapter adapter;
    /**
     * Resolved on the first getViewModel call from this fragment's own ViewModelStore with the
     * default factory, so the same view model outlives view recreation and keeps its observed
     * data.
     */
    public final Lazy viewModelLazy;
    /**
     * Created on the first Loading state and reused after that; reset to null if a Loading state
     * arrives while the fragment has no context.
     */
    public Dialog loadingDialog;
    /**
     * Maps a view id to the view found for it; created on first lookup and emptied in
     * onDestroyView, so a recreated view is never served references from the old one.
     */
    public HashMap viewCache;

    static {
        // Describes the delegated viewModel property by its name and JVM signature.
        PropertyReference1Impl propertyReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FavoriteFragment.class), "viewModel", "getViewModel()Lcom/obsavel/allrounddownload/mvvm/viewmodel/FavoriteViewModel;");
        Reflection.property1(propertyReference);
        delegatedProperties = new KProperty[]{propertyReference};
    }

    public FavoriteFragment() {
        ArrayList<VideoFileData> arrayList = new ArrayList<>();
        this.filteredList = arrayList;
        this.viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(FavoriteViewModel.class), new ViewModelStoreProducer(new FragmentOwnerProducer(this)), null);
    }

    /**
     * Static bridge that the delete-result observer uses to reach the view model.
     */
    public static final FavoriteViewModel accessViewModel(FavoriteFragment fragment) {
        return fragment.getViewModel();
    }

    public final FavoriteViewModel getViewModel() {
        Lazy lazy = this.viewModelLazy;
        KProperty property = delegatedProperties[0];
        return (FavoriteViewModel) lazy.getValue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view for an id, or looks it up in the current root view and caches the
     * result. Returns null without caching while no view exists, for example after the view is
     * destroyed. A lookup that finds nothing stores null, so the next call searches again.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // Requested before the view exists; the results are picked up by the observers attached in
        // onViewCreated.
        getViewModel().loadFavorites(getContext(), false);
        // Undone in onDestroy, not in onDestroyView, so a recreated view finds it registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflated without attaching, because the fragment manager adds the returned view to its
        // container.
        return layoutInflater.inflate(R.layout.layout_recycler_view, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(MessageEvent messageEvent) {
        Intrinsics.checkParameterIsNotNull(messageEvent, "event");
        // Any other event code is ignored; 10028 triggers a fresh favorites load.
        if (messageEvent.code == 10028) {
            getViewModel().loadFavorites(getContext(), false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        ((SwipeRefreshLayout) findCachedViewById(R.id.srlRefresh)).setColorSchemeResources(R.color.color_FFB500);
        ((SwipeRefreshLayout) findCachedViewById(R.id.srlRefresh)).setOnRefreshListener(new FavoriteRefreshListener(this));
        // The adapter wraps dataList itself, which is why the observers below mutate that list
        // rather than reassigning it.
        FavoriteAdapter favoriteAdapter = new FavoriteAdapter(this.dataList);
        this.adapter = favoriteAdapter;
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.rvRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rvRecyclerView");
        recyclerView.setAdapter(favoriteAdapter);
        RecyclerView recyclerView2 = (RecyclerView) findCachedViewById(R.id.rvRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "rvRecyclerView");
        // Two columns, scrolling vertically.
        recyclerView2.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        RecyclerView recyclerView3 = (RecyclerView) findCachedViewById(R.id.rvRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView3, "rvRecyclerView");
        recyclerView3.setItemAnimator(new DefaultItemAnimator());
        ((RecyclerView) findCachedViewById(R.id.rvRecyclerView)).setHasFixedSize(true);
        // Installs the empty-state layout. This runs only while the adapter's weak reference still
        // holds a RecyclerView: an unset reference throws, and a cleared one skips the block.
        FavoriteAdapter favoriteAdapter2 = this.adapter;
        if (favoriteAdapter2 != null) {
            WeakReference<RecyclerView> recyclerView4 = favoriteAdapter2.weakRecyclerView;
            if (recyclerView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("weakRecyclerView");
                throw null;
            }
            RecyclerView recyclerView5 = recyclerView4.get();
            if (recyclerView5 != null) {
                Intrinsics.checkExpressionValueIsNotNull(recyclerView5, "it");
                View inflate = LayoutInflater.from(recyclerView5.getContext()).inflate(R.layout.layout_favorite_empty, (ViewGroup) recyclerView5, false);
                Intrinsics.checkExpressionValueIsNotNull(inflate, "view");
                Intrinsics.checkParameterIsNotNull(inflate, "emptyView");
                int itemCount = favoriteAdapter2.getItemCount();
                boolean containerCreated = false;
                // First call: wrap the empty view in a new FrameLayout sized from the empty view's
                // own layout params, or match-parent in both directions when it has none.
                if (favoriteAdapter2.mEmptyLayout == null) {
                    FrameLayout frameLayout = new FrameLayout(inflate.getContext());
                    favoriteAdapter2.mEmptyLayout = frameLayout;
                    ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
                    frameLayout.setLayoutParams(layoutParams != null
                            ? new ViewGroup.LayoutParams(layoutParams.width, layoutParams.height)
                            : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    containerCreated = true;
                } else {
                    // Later calls keep the existing container and copy only the width and height
                    // of the new view's params onto it.
                    ViewGroup.LayoutParams layoutParams2 = inflate.getLayoutParams();
                    if (layoutParams2 != null) {
                        FrameLayout frameLayout2 = favoriteAdapter2.mEmptyLayout;
                        if (frameLayout2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mEmptyLayout");
                            throw null;
                        }
                        ViewGroup.LayoutParams layoutParams3 = frameLayout2.getLayoutParams();
                        layoutParams3.width = layoutParams2.width;
                        layoutParams3.height = layoutParams2.height;
                        FrameLayout frameLayout3 = favoriteAdapter2.mEmptyLayout;
                        if (frameLayout3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mEmptyLayout");
                            throw null;
                        }
                        frameLayout3.setLayoutParams(layoutParams3);
                    }
                }
                FrameLayout frameLayout4 = favoriteAdapter2.mEmptyLayout;
                if (frameLayout4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mEmptyLayout");
                    throw null;
                }
                // Replaces whatever empty view was shown before with the new one.
                frameLayout4.removeAllViews();
                FrameLayout frameLayout5 = favoriteAdapter2.mEmptyLayout;
                if (frameLayout5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mEmptyLayout");
                    throw null;
                }
                frameLayout5.addView(inflate);
                favoriteAdapter2.b_4 = true;
                // Only a newly created container may notify. itemCount was taken before the
                // change: if the count grew, for example from 0 to 1, row 0 is reported as
                // inserted, otherwise the whole list is refreshed.
                if (containerCreated && favoriteAdapter2.g()) {
                    if (favoriteAdapter2.getItemCount() > itemCount) {
                        favoriteAdapter2.notifyItemInserted(0);
                    } else {
                        favoriteAdapter2.notifyDataSetChanged();
                    }
                }
            }
        }
        // Both click listeners are constructed with this fragment.
        BaseQuickAdapter<?, ?> baseQuickAdapter = this.adapter;
        if (baseQuickAdapter != null) {
            baseQuickAdapter.i_2 = new FavoriteChildClickListener(this);
        }
        BaseQuickAdapter<?, ?> baseQuickAdapter2 = this.adapter;
        if (baseQuickAdapter2 != null) {
            baseQuickAdapter2.a(R.id.ivItemMyFavoriteCollection);
        }
        BaseQuickAdapter<?, ?> baseQuickAdapter3 = this.adapter;
        if (baseQuickAdapter3 != null) {
            baseQuickAdapter3.j = new FavoriteItemClickListener(this);
        }
        // Favorites update: copy the new list into dataList and rebuild filteredList from it.
        getViewModel().favoriteList.observe(getViewLifecycleOwner(), new Observer<List<? extends VideoFileData>>() {
            @Override
            public void onChanged(List<? extends VideoFileData> list) {
                List<? extends VideoFileData> list2 = list;
                // A null update leaves both lists unchanged, yet the adapter is still refreshed
                // below.
                if (list2 != null) {
                    FavoriteFragment.this.dataList.clear();
                    FavoriteFragment.this.dataList.addAll(list2);
                    FavoriteFragment.this.filteredList.clear();
                    Iterator<VideoFileData> it = FavoriteFragment.this.dataList.iterator();
                    while (it.hasNext()) {
                        VideoFileData next = it.next();
                        String str = next.type;
                        // Case-sensitive substring match: "video/mp4" and "audio/mpeg" pass, while
                        // "Video/mp4", "image/png" and a null type do not.
                        if (str != null && (StringsKt.contains(str, "video", false) || StringsKt.contains(str, "audio", false))) {
                            FavoriteFragment.this.filteredList.add(next);
                        }
                    }
                }
                FavoriteAdapter favoriteAdapter3 = FavoriteFragment.this.adapter;
                if (favoriteAdapter3 != null) {
                    favoriteAdapter3.notifyDataSetChanged();
                }
            }
        });
        // Delete outcome: 0 shows the failure message; 1 shows success and reloads so the removed
        // entry disappears; any other value, null included, shows the already-saved message.
        getViewModel().deleteResult.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer num) {
                int i;
                if (num != null && num.intValue() == 0) {
                    i = R.string.str_favorite_delete_fail;
                } else if (num != null && num.intValue() == 1) {
                    Toast.makeText(FavoriteFragment.this.getContext(), R.string.str_favorite_delete_success, Toast.LENGTH_SHORT).show();
                    FavoriteFragment.accessViewModel(FavoriteFragment.this).loadFavorites(FavoriteFragment.this.getContext(), false);
                    return;
                } else {
                    i = R.string.str_favorite_delete_already_save;
                }
                Toast.makeText(FavoriteFragment.this.getContext(), i, Toast.LENGTH_SHORT).show();
            }
        });
        // Load state drives the dialog and the swipe spinner; Idle and any other state change
        // nothing.
        getViewModel().loadState.observe(getViewLifecycleOwner(), new Observer<LoadState>() {
            @Override
            public void onChanged(LoadState loadState) {
                LoadState state = loadState;
                if (state instanceof LoadState.Loading) {
                    FavoriteFragment favoriteFragment = FavoriteFragment.this;
                    Context context = favoriteFragment.getContext();
                    String string = FavoriteFragment.this.getResources().getString(R.string.str_loading);
                    Intrinsics.checkExpressionValueIsNotNull(string, "resources.getString(R.string.str_loading)");
                    Dialog dialog = FavoriteFragment.this.loadingDialog;
                    Intrinsics.checkParameterIsNotNull(string, "des");
                    // Without a context no dialog can be built, and the stored reference is
                    // dropped.
                    if (context == null) {
                        dialog = null;
                    } else {
                        // Show the loading dialog, creating it on first use; the posted task runs after 20 seconds.
                        Handler handler;
                        LoadingTimeoutRunnable timeoutRunnable;
                        if (dialog == null) {
                            // The description text is set only when the dialog is created; a
                            // reused dialog keeps it and is just shown again.
                            dialog = new Dialog(context, R.style.loading_dialog_style);
                            dialog.setContentView(R.layout.dialog_loading);
                            TextView textView = (TextView) dialog.findViewById(R.id.tv_loading_des);
                            Intrinsics.checkExpressionValueIsNotNull(textView, "dialog.tv_loading_des");
                            textView.setText(string);
                            dialog.setCancelable(false);
                            dialog.show();
                            handler = new Handler();
                            // Passes 0 when the dialog was just created; the reuse branch passes
                            // 1.
                            timeoutRunnable = new LoadingTimeoutRunnable(0, dialog, context);
                        } else {
                            dialog.show();
                            handler = new Handler();
                            timeoutRunnable = new LoadingTimeoutRunnable(1, dialog, context);
                        }
                        // Every Loading state posts its own task through a new Handler bound to
                        // the calling thread's looper, and nothing here removes earlier tasks.
                        handler.postDelayed(timeoutRunnable, 20000L);
                    }
                    favoriteFragment.loadingDialog = dialog;
                } else if (!(state instanceof LoadState.Idle) && state instanceof LoadState.Done) {
                    // Done dismisses the dialog if one exists and stops the pull-to-refresh
                    // spinner, whether or not the load came from a swipe.
                    Dialog dialog = FavoriteFragment.this.loadingDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) FavoriteFragment.this.findCachedViewById(R.id.srlRefresh);
                    Intrinsics.checkExpressionValueIsNotNull(swipeRefreshLayout, "srlRefresh");
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
