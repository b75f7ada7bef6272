/*
 * Shows the stored bookmarks in a vertical RecyclerView, with one header row mixed into the list.
 * loadBookmarks subscribes BookmarkLoader on Schedulers.a_4 and receives the rows on the main
 * thread. It then rebuilds the bookmarks list in place before notifying the adapter. EventBus
 * messages trigger deletion of the selected bookmark and reloads. Registration is tied to the
 * view's lifetime through onViewCreated and onDestroyView.
 */
package com.obsavel.allrounddownload.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrebex.xvideoplayer.R;
import com.obsavel.allrounddownload.mvvm.ui.adapter.BookmarkListAdapter;

import app.core.download.IdRes;
import app.core.download.data.BookmarkItem;
import app.core.download.event.MessageEvent;
import app.core.download.mvvm.ui.listener.BookmarkItemClickListener;
import f.f.b.a.e.a.td2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class BookmarkFragment extends Fragment {
    /**
     * Final, so it is cleared and refilled rather than reassigned, and each refill is followed by
     * an adapter notification.
     */
    public final ArrayList<BookmarkItem> bookmarks = new ArrayList<>();
    public BookmarkListAdapter listAdapter;

    /**
     * Bookmark that a 10001 message acts on; while it is null that message is ignored.
     */
    public BookmarkItem selectedBookmark;


    public final void loadBookmarks() {
        // The query runs on Schedulers.a_4 while onNext runs on the main thread, so the list and
        // adapter are changed only from the main thread. The error and completion callbacks are
        // empty, so a failed load leaves the current list as it was.
        Observable.create(BookmarkLoader.instance).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.a_4).
                subscribe(
                        new Observer<List<BookmarkItem>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(List<BookmarkItem> t) {

                                // Clearing first makes each load replace the whole list; for
                                // example, 5 bookmarks give 6 rows with the header at index 2, and
                                // 1 bookmark gives 2 rows with the header at 0.
                                bookmarks.clear();
                                // a header item (viewType 1) goes first, or third once there are two bookmarks
                                if (t.size() < 2) {
                                    BookmarkItem item = new BookmarkItem();
                                    item.viewType = 1;
                                    bookmarks.add(item);
                                    bookmarks.addAll(t);
                                } else {
                                    bookmarks.addAll(t);
                                    BookmarkItem item = new BookmarkItem();
                                    item.viewType = 1;
                                    bookmarks.add(2, item);
                                }

                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        }
                );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmark, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView; EventBus rejects a second registration of
        // the same subscriber, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
        // The adapter is built before loadBookmarks runs, so the first onNext has an adapter to
        // notify.
        listAdapter = new BookmarkListAdapter(bookmarks);
        RecyclerView rvBookmarkList = (RecyclerView) view.findViewById(IdRes.rvBookmarkList);
        rvBookmarkList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvBookmarkList.setAdapter(listAdapter);

        if (listAdapter != null) {
            listAdapter.itemClickListener = new BookmarkItemClickListener(this);
        }

        loadBookmarks();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bookmarks.size() > 0) {
            // Picks the header's index as onNext places it: fewer than 3 rows means at most one
            // bookmark and the header at 0, otherwise the header is at 2. For example, 4 rows give
            // index 2, and only that row is redrawn on resume.
            int index = bookmarks.size() < 3 ? 0 : 2;

            if (listAdapter != null) {
                listAdapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops events from reaching a fragment that has
        // no list.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(MessageEvent event) {
        // Runs on the main thread: code 10001 removes the selected bookmark and reloads, 10002
        // only reloads, and any other code is ignored.
        switch (event.getCode()) {
            case 10001:
                if (selectedBookmark == null) {
                    return;
                }
                // The URL goes to td2.a as a bound argument beside the statement text, and the
                // list is then reloaded from the table.
                Object[] args = new String[]{selectedBookmark != null ? selectedBookmark.url : null};

                td2.a("delete from bookmark_info where url = ?", args);

                loadBookmarks();
                break;
            case 10002:
                loadBookmarks();
        }
    }
}
