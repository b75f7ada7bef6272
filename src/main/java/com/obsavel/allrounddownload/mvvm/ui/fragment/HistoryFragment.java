/*
 * Shows up to 20 history_info entries in a list with one extra item of type 1 inserted, and
 * supports an edit mode with multi-select. onViewCreated registers for EventBus events, builds the
 * adapter over the items list and calls loadHistory, which reads rows through HistoryLoader on the
 * io scheduler and refills items on the main thread. MessageEvent codes drive the rest: 10018
 * toggles edit mode and the delete bar, 10019 selects or clears all rows, and 10003 deletes the
 * rows matching selectedItem's url and reloads. Event registration follows the view: registered in
 * onViewCreated, unregistered in onDestroyView.
 */
package com.obsavel.allrounddownload.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.core.IdRes;
import app.download.core.db.HistoryItem;
import app.download.core.event.MessageEvent;
import app.download.core.mvvm.ui.listener.HistoryDeleteClickListener;
import app.download.core.mvvm.ui.listener.HistoryItemClickListener;

import com.ixrebex.xvideoplayer.R;
import com.obsavel.allrounddownload.mvvm.ui.adapter.HistoryListAdapter;

import f.f.b.a.e.a.td2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class HistoryFragment extends Fragment {
    /**
     * Shared with the adapter, so it is only cleared and refilled, never replaced.
     */
    public final ArrayList<HistoryItem> items = new ArrayList<>();
    public HistoryListAdapter adapter;
    /**
     * The entry a 10003 event deletes; when null that event does nothing.
     */
    public HistoryItem selectedItem;
    public HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_history, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onViewCreated so a recreated view can register again;
        // EventBus throws if an already registered subscriber registers twice.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(MessageEvent messageEvent) {
        int code = messageEvent.code;
        // 10003 is handled in the final else branch; codes other than 10003, 10018 and 10019 are
        // ignored.
        if (code != 10003) {
            if (code == 10018) {
                // Toggle edit mode and the delete bar
                HistoryListAdapter historyListAdapter = adapter;
                if (historyListAdapter != null) {
                    // Each 10018 event flips editMode and shows or hides the delete bar to match,
                    // then redraws every row.
                    if (historyListAdapter.editMode) {
                        historyListAdapter.editMode = false;
                        RelativeLayout relativeLayout = (RelativeLayout) findCachedView(IdRes.rlHistoryDel);
                        relativeLayout.setVisibility(View.GONE);
                    } else {
                        historyListAdapter.editMode = true;
                        RelativeLayout relativeLayout2 = (RelativeLayout) findCachedView(IdRes.rlHistoryDel);
                        relativeLayout2.setVisibility(View.VISIBLE);
                    }
                    historyListAdapter.notifyDataSetChanged();
                }
            } else if (code == 10019) {
                // Select all, or clear the selection when everything is already selected
                HistoryListAdapter historyListAdapter2 = adapter;
                if (historyListAdapter2 != null) {
                    // Selection is judged by count only. Example: with 5 items, selected
                    // {0,1,2,3,4} is cleared; selected {1,3} gains 0, 2 and 4. The contains check
                    // keeps each position once.
                    if (isAllSelected()) {
                        historyListAdapter2.selectedPositions.clear();
                    } else {
                        int size = items.size();
                        for (int position = 0; position < size; position++) {
                            if (!historyListAdapter2.selectedPositions.contains(Integer.valueOf(position))) {
                                historyListAdapter2.selectedPositions.add(Integer.valueOf(position));
                            }
                        }
                    }
                    historyListAdapter2.notifyDataSetChanged();
                }
            }
        } else if (selectedItem != null) {
            // The SQL matches on url, so it covers every history_info row with that url, not a
            // single row; the list is then reloaded.
            String[] strArr = new String[1];
            HistoryItem historyItem = selectedItem;
            strArr[0] = historyItem.url;
            td2.a("delete from history_info where url = ?", (Object[]) strArr);
            loadHistory();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        EventBus.getDefault().register(this);
        // A new adapter is built for each view, over the same items list.
        adapter = new HistoryListAdapter(items);
        RecyclerView recyclerView = (RecyclerView) findCachedView(IdRes.rvHistoryList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(IdRes.rvHistoryList);
        recyclerView2.setAdapter(adapter);
        HistoryListAdapter historyListAdapter = adapter;
        if (historyListAdapter != null) {
            historyListAdapter.itemClickListener = new HistoryItemClickListener(this);
        }
        ((RelativeLayout) findCachedView(IdRes.rlHistoryDel)).setOnClickListener(new HistoryDeleteClickListener(this));
        loadHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only the extra type-1 row: with fewer than 3 items loadHistory put it at 0,
        // otherwise at 2. Example: 1 history row gives 2 items and position 0; 5 rows give 6 items
        // and position 2.
        if (items.size() > 0) {
            HistoryListAdapter historyListAdapter = adapter;
            if (historyListAdapter != null) {
                historyListAdapter.notifyItemChanged(items.size() < 3 ? 0 : 2);
            }
        }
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
     * False when there is no adapter or selection set; otherwise true only when the selection
     * count equals items.size(), the extra item included.
     */
    public final boolean isAllSelected() {
        HistoryListAdapter historyListAdapter = adapter;
        return historyListAdapter != null && historyListAdapter.selectedPositions != null && historyListAdapter.selectedPositions.size() == items.size();
    }

    public final void loadHistory() {
        // The query runs on the io scheduler and onNext runs on the main thread, so items and the
        // adapter are only touched there.
        Observable<List<HistoryItem>> observable = Observable.create(HistoryLoader.INSTANCE).observeOn(AndroidSchedulers.mainThread());
        Scheduler scheduler = Schedulers.io();
        observable.subscribeOn(scheduler).subscribe(new Observer<List<HistoryItem>>() {
            @Override
            public void onNext(List<HistoryItem> list) {
                HistoryFragment.this.items.clear();
                // An extra item of type 1 goes first for short lists, otherwise at position 2
                if (list.size() < 2) {
                    HistoryItem extraItem = new HistoryItem();
                    extraItem.type = 1;
                    HistoryFragment.this.items.add(extraItem);
                    HistoryFragment.this.items.addAll(list);
                } else {
                    HistoryFragment.this.items.addAll(list);
                    HistoryItem extraItem = new HistoryItem();
                    extraItem.type = 1;
                    HistoryFragment.this.items.add(2, extraItem);
                }
                RecyclerView.Adapter recyclerAdapter = HistoryFragment.this.adapter;
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onComplete() {}

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
