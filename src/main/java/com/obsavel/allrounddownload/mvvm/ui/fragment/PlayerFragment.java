/*
 * Loads media files through a PlayerViewModel and shows them in a RecyclerView with
 * pull-to-refresh and a progress wheel. Sort type, sort direction and item layout are read from
 * the all_download_info preferences in onCreateView, which starts the first load before the view
 * exists. The view model's video list and UI state, observed as LiveData in onViewCreated, refill
 * files, refresh the adapter, pick between a list and a two-column grid, and show or hide the
 * progress indicators. An EventBus event with code 10027 reloads with the stored settings; views
 * come from an id cache cleared in onDestroyView, while the EventBus registration lasts until
 * onDestroy.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixrebex.xvideoplayer.R;
import com.obsavel.allrounddownload.mvvm.ui.adapter.PlayerAdapter;
import com.obsavel.allrounddownload.mvvm.ui.view.ProgressWheel;
import com.obsavel.allrounddownload.mvvm.viewmodel.PlayerViewModel;
import com.obsavel.ijkplayer_ui.bean.VideoFileData;

import app.download.common.IdRes;
import app.download.common.mvvm.ui.fragment.SwipeRefreshListener;
import app.download.common.mvvm.ui.fragment.GridItemClickListener;
import app.download.common.mvvm.ui.fragment.ItemSelectListener;
import app.download.common.mvvm.ui.fragment.ItemChildClickListener;
import app.download.common.mvvm.ui.fragment.LoadedGridItemClickListener;
import app.download.common.mvvm.viewmodel.LoadState;
import app.download.common.event.MessageEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class PlayerFragment extends Fragment {

    public static final Companion Companion;
    /**
     * Created in onViewCreated and null before that, which is why its uses below are guarded.
     */
    public PlayerAdapter adapter;
    public HashMap viewCache;
    /**
     * Passed to every load; overwritten from the mediaType argument whenever arguments are
     * present.
     */
    public int mediaType = 0;
    public int sortType;
    public boolean sortReverse;
    /**
     * Holds the latest list emitted by the view model, rebuilt in place on each emission; this is
     * the list handed to the adapter when it is created.
     */
    public List<VideoFileData> files = new ArrayList<>();
    /**
     * Subset of files whose type contains "video" or "audio", rebuilt on each emission alongside
     * files.
     */
    public final ArrayList<VideoFileData> filteredFiles = new ArrayList<>();
    public int itemType = 1;
    /**
     * Built in the constructor; the view model itself is only obtained on the first getValue call.
     */
    public final Lazy viewModelLazy;

    // 按 id 缓存已查找到的视图
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null stored for a missing id counts as a miss, so findViewById runs again next time.
        // While there is no view yet, the method returns null.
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


    public final PlayerViewModel getViewModel() {
        Lazy lazy = this.viewModelLazy;
        return (PlayerViewModel) lazy.getValue();
    }

    public final void loadData(boolean refresh, int sortType, boolean order, int itemType) {
        PlayerViewModel viewModel = getViewModel();
        Context context = getContext();
        // Without a context nothing is requested from the view model.
        if (context != null) {
            viewModel.loadVideo(refresh, context, mediaType, sortType, order, itemType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // Defaults are sort type 0 and not reversed when the keys are unset; item type is 1 when
        // unset but 0 when there is no context.
        int sortType = context != null ? context.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getInt("sort_type", 0) : 0;
        this.sortType = sortType;
        Context context1 = getContext();
        boolean sortReverse = context1 != null ? context1.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getBoolean("sort_reverse", false) : false;
        this.sortReverse = sortReverse;
        Context context2 = getContext();
        int itemType = context2 != null ? context2.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getInt("item_type", 1) : 0;
        this.itemType = itemType;
        Bundle args = this.getArguments();
        Number mediaTypeArg;
        if (args != null) {
            // getInt boxes to a non-null value, so whenever arguments exist mediaType is set, to 0
            // if the key is absent; only missing arguments keep the field's current value.
            mediaTypeArg = args.getInt("mediaType", 0);
        } else {
            mediaTypeArg = null;
        }

        if (mediaTypeArg != null) {
            mediaType = mediaTypeArg.intValue();
        }

        // Starts loading before the view is inflated; the LiveData observed in onViewCreated
        // delivers its latest value once observation begins.
        loadData(true, this.sortType, this.sortReverse, this.itemType);
        // Undone in onDestroy, so a recreated view finds it still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws when the same subscriber registers twice, hence the check.
            EventBus.getDefault().register(this);
        }
        return inflater.inflate(R.layout.layout_recycler_view_progress, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onEvent only calls loadData and reads no views, so it can still run while the view is
        // gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onEvent(MessageEvent myEvent) {
        // Any other code is ignored; the reload reuses the sort and layout values read in
        // onCreateView.
        if (myEvent.getCode() == 10027) {
            loadData(true, this.sortType, this.sortReverse, this.itemType);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SwipeRefreshLayout srlRefresh = (SwipeRefreshLayout) getCachedView(IdRes.srlRefresh);
        srlRefresh.setColorSchemeResources(R.color.colorAccent);
        srlRefresh.setOnRefreshListener(new SwipeRefreshListener(this));
        this.adapter = new PlayerAdapter(files, getViewModel());
        Context context = getContext();
        // Re-read here with the same defaults as in onCreateView: 0 selects a vertical list, any
        // other value a two-column grid.
        int itemType = context != null ? context.getSharedPreferences("all_download_info", Context.MODE_PRIVATE).getInt("item_type", 1) : 0;
        RecyclerView rvRecyclerView = (RecyclerView) getCachedView(IdRes.rvRecyclerView);
        if (itemType == 0) {
            rvRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            rvRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            BaseQuickAdapter gridAdapter = adapter;
            if (gridAdapter != null) {
                gridAdapter.h = new GridItemClickListener(this);
            }
        }

        rvRecyclerView.setAdapter(adapter);
        rvRecyclerView.setItemAnimator(new DefaultItemAnimator());
        rvRecyclerView.setHasFixedSize(true);
        BaseQuickAdapter baseAdapter = adapter;
        if (baseAdapter != null) {
            baseAdapter.i_2 = new ItemSelectListener(this);
        }

        if (baseAdapter != null) {
            baseAdapter.a(new int[]{R.id.llItemMore});
        }

        if (baseAdapter != null) {
            baseAdapter.a(new int[]{R.id.llItemPlayerViewMore});
        }

        if (baseAdapter != null) {
            baseAdapter.j = new ItemChildClickListener(this);
        }

        // Bound to the view lifecycle, so the observer is removed with the view and never touches
        // cached views of a destroyed hierarchy.
        this.getViewModel().getVideoList().observe(this.getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object it) {
                List files = (List) it;
                Iterator<VideoFileData> iterator;
                // A null emission skips the rebuild but still refreshes the adapter below.
                if (files != null) {
                    PlayerFragment.this.files.clear();
                    PlayerFragment.this.files.addAll(files);
                    filteredFiles.clear();
                    iterator = PlayerFragment.this.files.iterator();
                    while (iterator.hasNext()) {
                        VideoFileData videoFileData = iterator.next();
                        if (videoFileData.type != null) {
                            // 只保留视频和音频文件
                            if (StringsKt.contains(videoFileData.type, "video", false) || StringsKt.contains(videoFileData.type, "audio", false)) {
                                filteredFiles.add(videoFileData);
                            }
                        }
                    }

                    Collection loadedFiles = PlayerFragment.this.files;
                    boolean empty;
                    if (loadedFiles == null || loadedFiles.isEmpty()) {
                        empty = true;
                    } else {
                        empty = false;
                    }

                    RecyclerView rvRecyclerView = (RecyclerView) PlayerFragment.this.getCachedView(IdRes.rvRecyclerView);
                    // Grid unless there are at least two files and the second has itemType 0.
                    // Example: three files with files[1].itemType == 0 give a linear list, while
                    // an empty list or a single file gives the grid. This overrides the layout
                    // chosen from preferences in onViewCreated.
                    if (empty || PlayerFragment.this.files.size() < 2 || ((VideoFileData) PlayerFragment.this.files.get(1)).itemType != 0) {
                        rvRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                        BaseQuickAdapter loadedAdapter = PlayerFragment.this.adapter;
                        if (loadedAdapter != null) {
                            loadedAdapter.h = new LoadedGridItemClickListener(this);
                        }

                        // Only the grid branch re-attaches the adapter after swapping the layout
                        // manager; the linear branch keeps the one already set.
                        rvRecyclerView.setAdapter(PlayerFragment.this.adapter);
                    } else {
                        rvRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    }
                }

                RecyclerView.Adapter recyclerAdapter = PlayerFragment.this.adapter;
                if (recyclerAdapter != null) {
                    // Redraws the whole list because files was replaced in place rather than item
                    // by item.
                    recyclerAdapter.notifyDataSetChanged();
                }

            }
        });
        this.getViewModel().getUiState().observe(this.getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object state) {
                LoadState loadState = (LoadState) state;
                // Loading shows the wheel; Complete stops the swipe spinner and hides the wheel;
                // Empty changes neither.
                if (loadState instanceof LoadState.LoadingState) {
                    ProgressWheel progressWheel = (ProgressWheel) PlayerFragment.this.getCachedView(IdRes.pwRecyclerViewProgress);
                    progressWheel.setVisibility(View.VISIBLE);
                } else if (loadState instanceof LoadState.EmptyState) {
                    // 空状态不做处理
                } else if (loadState instanceof LoadState.CompleteState) {
                    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) PlayerFragment.this.getCachedView(IdRes.srlRefresh);
                    refreshLayout.setRefreshing(false);
                    ProgressWheel progressWheel = (ProgressWheel) PlayerFragment.this.getCachedView(IdRes.pwRecyclerViewProgress);
                    progressWheel.setVisibility(View.GONE);

                }
            }
        });
    }

    static {
        Companion = new Companion((DefaultConstructorMarker) null);
    }

    public PlayerFragment() {
        // With a null factory producer, createViewModelLazy uses the fragment's default factory;
        // the store comes from the ViewModelStoreProvider built on ownerProducer.
        Function0 ownerProducer = new FragmentProvider(this);
        this.viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PlayerViewModel.class), new ViewModelStoreProvider(ownerProducer), null);
    }


    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

    }
}
