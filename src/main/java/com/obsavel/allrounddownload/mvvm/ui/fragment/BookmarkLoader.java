/*
 * Reads up to 50 bookmark_info rows, highest id first, and emits them as one list of BookmarkItem
 * with title and url filled in. Any Exception stops the reading and emits whatever was collected,
 * possibly an empty list. Subscribers therefore get one onNext and then onComplete unless an Error
 * escapes.
 */
package com.obsavel.allrounddownload.mvvm.ui.fragment;

import android.database.Cursor;

import app.core.download.data.BookmarkItem;
import app.core.download.data.DatabaseInitializer;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkLoader implements ObservableOnSubscribe<List<BookmarkItem>> {

    /**
     * Holds no state, so one shared instance serves every subscription.
     */
    public static final BookmarkLoader instance = new BookmarkLoader();

    @Override
    public final void subscribe(ObservableEmitter<List<BookmarkItem>> it) {
        ArrayList items = new ArrayList();

        String name;
        String url;
        try {
            Cursor cursor = DatabaseInitializer.getInstance().getReadableDatabase()
                    .rawQuery("select * from bookmark_info order by id desc limit 50", null);

            while (cursor.moveToNext()) {

                name = cursor.getString(cursor.getColumnIndex("title"));
                url = cursor.getString(cursor.getColumnIndex("url"));

                BookmarkItem item = new BookmarkItem();
                item.setName(name);
                item.setUrl(url);
                items.add(item);

            }
            cursor.close();
        } catch (Exception e) {
        }
        it.onNext(items);
        it.onComplete();
    }
}
