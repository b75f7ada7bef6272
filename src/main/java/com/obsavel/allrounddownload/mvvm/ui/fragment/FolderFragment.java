/*
 * Loads media for one media type through FolderViewModel and shows it in a single RecyclerView,
 * first as albums and then as files. onCreateView reads sort and layout preferences plus the
 * mediaType argument and starts a load before the view exists. onViewCreated wires the
 * swipe-refresh, both adapters and observers on the view model's videoList, albumList and uiState
 * LiveData. The observers refill the lists that were handed to the adapters and then notify, so
 * those list instances are kept and only mutated. A MessageEvent with code 10027 starts another
 * load, and view lookups go through a per-view cache emptied when the view is destroyed.
 */
package com.obsavel.allrounddownload.mvvm.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelKt;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.download.core.IdRes;
import app.download.core.event.MessageEvent;
import app.download.core.mvvm.ui.listener.FolderGridSpanSizeLookup;
import app.download.core.mvvm.ui.listener.FolderItemChildClickListener;
import app.download.core.mvvm.ui.listener.FolderItemClickListener;
import app.download.core.mvvm.ui.listener.FolderRefreshListener;
import app.download.core.mvvm.viewmodel.LoadFolderBlock;
import app.download.core.mvvm.viewmodel.LoadFolderCompleteHandler;
import app.download.core.mvvm.viewmodel.LoadFolderErrorHandler;
import app.download.core.mvvm.viewmodel.LoadState;
import app.download.core.mvvm.viewmodel.SafeLaunchBlock;
import app.download.core.mvvm.viewmodel.SafeLaunchExceptionHandler;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixrebex.xvideoplayer.R;
import com.obsavel.allrounddownload.mvvm.ui.adapter.FolderAdapter;
import com.obsavel.allrounddownload.mvvm.ui.adapter.FolderPlayerAdapter;
import com.obsavel.allrounddownload.mvvm.ui.view.ProgressWheel;
import com.obsavel.allrounddownload.mvvm.viewmodel.FolderViewModel;
import com.obsavel.ijkplayer_ui.bean.VideoAlbumData;
import com.obsavel.ijkplayer_ui.bean.VideoFileData;

import f.f.b.a.e.a.td2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlinx.coroutines.CoroutineExceptionHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class FolderFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    /**
     * Maps a view id to the View found for it; created on the first lookup and cleared in
     * onDestroyView.
     */
    public HashMap viewCache;
    /**
     * Every file from the latest videoList value, mutated in place because playerAdapter was given
     * this same instance.
     */
    public List<VideoFileData> fileList = new ArrayList();
    public List<VideoAlbumData> albumList = new ArrayList();
    /**
     * Subset of fileList whose type contains "video" or "audio", rebuilt on each videoList change.
     */
    public final ArrayList<VideoFileData> filteredFiles = new ArrayList<>();
    public FolderAdapter folderAdapter;
    public FolderPlayerAdapter playerAdapter;
    public boolean initialized;
    public int sortType;
    public boolean sortReverse;
    /**
     * Taken from the "mediaType" argument and passed to every load; stays 0 when there are no
     * arguments.
     */
    public int mediaType;
    /**
     * 0 means a linear list; any other value means a grid.
     */
    public int itemType;
    /**
     * Resolved on the first getViewModel call; the view model is kept in this fragment's own
     * ViewModelStore.
     */
    public final Lazy viewModelLazy;

    public FolderFragment() {
        // The fragment supplies itself as the store owner and ViewModelStoreProvider turns that
        // into its store; the null factory producer means the fragment's default view model
        // factory is used.
        FragmentProvider ownerProducer = new FragmentProvider(this);
        viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(FolderViewModel.class),
                new ViewModelStoreProvider(ownerProducer), null);
        // Grid until the preferences are read in onCreateView.
        itemType = 1;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Context context = getContext();
        // All three settings come from the "all_download_info" preferences file. Without a context
        // they fall back to 0 or false; item_type falls back to 1 when only the key is missing,
        // but to 0 when there is no context.
        sortType = context != null ? context.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getInt("sort_type", 0) : 0;
        Context context2 = getContext();
        sortReverse = context2 != null ? context2.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getBoolean("sort_reverse", false) : false;
        Context context4 = getContext();
        itemType = context4 != null ? context4.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getInt("item_type", 1) : 0;
        Bundle arguments = getArguments();
        // mediaType is only overwritten when arguments exist; a bundle without the key yields 0.
        Integer valueOf = arguments != null ? Integer.valueOf(arguments.getInt("mediaType", 0)) : null;
        if (valueOf != null) {
            mediaType = valueOf.intValue();
        }
        // The load starts before the view exists; its results are held in the view model's
        // LiveData, which hands the latest value to the observers registered in onViewCreated.
        loadData(true, sortReverse, itemType);
        // Unregistered in onDestroy rather than onDestroyView, so onEvent can run while there is
        // no view. It only starts a load. A recreated view finds it still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The inflated layout has to contain the srlRefresh, rvRecyclerView and
        // pwRecyclerViewProgress views, since callers cast and use what findCachedView returns
        // without null checks.
        return layoutInflater.inflate(R.layout.layout_recycler_view_progress, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the hierarchy being destroyed; keeping them would make a
        // recreated view act on old, detached views.
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(MessageEvent messageEvent) {
        int code = messageEvent.code;
        // Only code 10027 matters here; the reload reuses the current sortReverse and itemType and
        // asks for the loading state.
        if (code == 10027) {
            loadData(true, sortReverse, itemType);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((SwipeRefreshLayout) findCachedView(IdRes.srlRefresh)).setColorSchemeResources(R.color.colorAccent);
        ((SwipeRefreshLayout) findCachedView(IdRes.srlRefresh)).setOnRefreshListener(new FolderRefreshListener(this));
        // Both adapters are rebuilt for each new view but wrap the same fileList and albumList
        // instances that the observers refill.
        playerAdapter = new FolderPlayerAdapter(fileList, getViewModel());
        folderAdapter = new FolderAdapter(albumList);
        Context context = getContext();
        // itemType is read again, so the value current at this point decides the first layout; a
        // grid here uses 3 columns.
        itemType = context != null ? context.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getInt("item_type", 1) : 0;
        // Item type 0 shows a list, anything else a grid
        if (itemType == 0) {
            RecyclerView recyclerView = (RecyclerView) findCachedView(IdRes.rvRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            RecyclerView recyclerView2 = (RecyclerView) findCachedView(IdRes.rvRecyclerView);
            recyclerView2.setLayoutManager(new GridLayoutManager(getContext(), 3));
        }
        RecyclerView recyclerView3 = (RecyclerView) findCachedView(IdRes.rvRecyclerView);
        // The album adapter is shown first; the videoList observer later swaps in playerAdapter.
        recyclerView3.setAdapter(folderAdapter);
        RecyclerView recyclerView4 = (RecyclerView) findCachedView(IdRes.rvRecyclerView);
        recyclerView4.setItemAnimator(new DefaultItemAnimator());
        ((RecyclerView) findCachedView(IdRes.rvRecyclerView)).setHasFixedSize(true);
        BaseQuickAdapter baseQuickAdapter = folderAdapter;
        if (baseQuickAdapter != null) {
            // The same listener class serves both adapters; its first argument is 0 for
            // folderAdapter and 1 for playerAdapter.
            baseQuickAdapter.i_2 = new FolderItemClickListener(0, this);
        }
        BaseQuickAdapter baseQuickAdapter2 = playerAdapter;
        if (baseQuickAdapter2 != null) {
            baseQuickAdapter2.i_2 = new FolderItemClickListener(1, this);
        }
        BaseQuickAdapter baseQuickAdapter3 = playerAdapter;
        if (baseQuickAdapter3 != null) {
            baseQuickAdapter3.a(new int[]{R.id.llItemMore});
        }
        BaseQuickAdapter baseQuickAdapter4 = playerAdapter;
        if (baseQuickAdapter4 != null) {
            baseQuickAdapter4.a(new int[]{R.id.llItemPlayerViewMore});
        }
        BaseQuickAdapter baseQuickAdapter5 = playerAdapter;
        if (baseQuickAdapter5 != null) {
            baseQuickAdapter5.j = new FolderItemChildClickListener(this);
        }
        getViewModel().videoList.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                List list = (List) o;
                // Both lists are emptied first, so a null value leaves no files. Example: types
                // "video/mp4" and "audio/mpeg" are kept in filteredFiles, while "image/png" and a
                // null type are dropped; fileList keeps all four.
                FolderFragment.this.fileList.clear();
                FolderFragment.this.filteredFiles.clear();
                if (list != null) {
                    FolderFragment.this.fileList.addAll(list);
                    // Keep only video and audio files
                    for (VideoFileData data : FolderFragment.this.fileList) {
                        String type = data.type;
                        if (type != null && (type.contains("video") || type.contains("audio"))) {
                            FolderFragment.this.filteredFiles.add(data);
                        }
                    }
                }
                FolderFragment fragment = FolderFragment.this;
                // The layout manager is replaced on every emission; this grid uses 2 columns and a
                // span lookup on playerAdapter, unlike the 3-column grid set in onViewCreated.
                if (fragment.itemType == 0) {
                    RecyclerView recyclerView = (RecyclerView) fragment.findCachedView(IdRes.rvRecyclerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(FolderFragment.this.getContext()));
                } else {
                    RecyclerView recyclerView = (RecyclerView) fragment.findCachedView(IdRes.rvRecyclerView);
                    recyclerView.setLayoutManager(new GridLayoutManager(FolderFragment.this.getContext(), 2));
                    BaseQuickAdapter adapter = FolderFragment.this.playerAdapter;
                    if (adapter != null) {
                        adapter.h = new FolderGridSpanSizeLookup(this);
                    }
                }
                // From the first videoList emission on, the RecyclerView shows files through
                // playerAdapter instead of albums.
                RecyclerView recyclerView = (RecyclerView) FolderFragment.this.findCachedView(IdRes.rvRecyclerView);
                recyclerView.setAdapter(FolderFragment.this.playerAdapter);
                RecyclerView.Adapter adapter = FolderFragment.this.playerAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        getViewModel().albumList.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                List list = (List) o;
                // A null album list is ignored and the previous albums stay, whereas a null
                // videoList empties fileList.
                if (list != null) {
                    FolderFragment.this.albumList.clear();
                    FolderFragment.this.albumList.addAll(list);
                    RecyclerView.Adapter adapter = FolderFragment.this.folderAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        getViewModel().uiState.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                LoadState state = (LoadState) o;
                // Loading shows the progress wheel; Complete also stops the swipe-refresh spinner
                // and hides the wheel. Any other state, Error included, changes nothing here.
                if (state instanceof LoadState.Loading) {
                    View progressView = (ProgressWheel) FolderFragment.this.findCachedView(IdRes.pwRecyclerViewProgress);
                    progressView.setVisibility(View.VISIBLE);
                } else if (!(state instanceof LoadState.Error) && state instanceof LoadState.Complete) {
                    SwipeRefreshLayout layout = (SwipeRefreshLayout) FolderFragment.this.findCachedView(IdRes.srlRefresh);
                    layout.setRefreshing(false);
                    View progressView = (ProgressWheel) FolderFragment.this.findCachedView(IdRes.pwRecyclerViewProgress);
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Starts a load for the current mediaType: LoadFolderBlock carries the view model, loading
     * flag, media type, context, layout type and reverse flag, and is passed with
     * LoadFolderCompleteHandler and an exception handler to td2.b together with the view model's
     * coroutine scope. With no context attached nothing is started and the UI state stays as it
     * was.
     */
    public final void loadData(boolean showLoading, boolean reverse, int layoutType) {
        FolderViewModel viewModel = getViewModel();
        Context context = getContext();
        int currentMediaType = mediaType;
        if (context != null) {
            LoadFolderBlock block = new LoadFolderBlock(viewModel, showLoading, currentMediaType, context, layoutType, reverse, null);
            LoadFolderErrorHandler onError = new LoadFolderErrorHandler(viewModel);
            LoadFolderCompleteHandler onComplete = new LoadFolderCompleteHandler(viewModel);
            td2.b(ViewModelKt.getViewModelScope(viewModel), new SafeLaunchExceptionHandler(CoroutineExceptionHandler.Key, viewModel), null,
                    new SafeLaunchBlock(block, onComplete, null), 2, null);
        }
    }

    /**
     * Creates the view model on the first call and returns the same instance afterwards while the
     * fragment's store keeps it.
     */
    public final FolderViewModel getViewModel() {
        return (FolderViewModel) this.viewModelLazy.getValue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView, so events stop arriving only once the
        // fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns null while there is no view. An id that findViewById cannot find is stored as null
     * and searched again on the next call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Static forwarder to loadData with the same three arguments.
     */
    public static final void access$loadData(FolderFragment folderFragment, boolean showLoading, boolean reverse, int layoutType) {
        folderFragment.loadData(showLoading, reverse, layoutType);
    }

    /**
     * Holds no members; only the static Companion field creates it.
     */
    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
        }
    }

    public static final KProperty[] $$delegatedProperties;

    // Property reference backing the delegated viewModel property
    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl viewModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FolderFragment.class), "viewModel",
                "getViewModel()Lcom/obsavel/allrounddownload/mvvm/viewmodel/FolderViewModel;");
        Reflection.property1(viewModelProperty);
        properties[0] = viewModelProperty;
        $$delegatedProperties = properties;
    }
}
