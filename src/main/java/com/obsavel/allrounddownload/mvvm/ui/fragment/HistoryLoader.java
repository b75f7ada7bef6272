/*
 * Queries history_info on the subscribing thread, builds HistoryItem objects holding only title
 * and url, then emits the list once and completes.
 */
package com.obsavel.allrounddownload.mvvm.ui.fragment;

import android.database.Cursor;

import app.download.core.db.DatabaseInitializer;
import app.download.core.db.HistoryItem;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public final class HistoryLoader implements ObservableOnSubscribe<List<HistoryItem>> {
    /**
     * Has no fields, so this one instance serves every subscription.
     */
    public static final HistoryLoader INSTANCE = new HistoryLoader();

    HistoryLoader() {
    }

    // Emits the 20 most recent history entries, or an empty list when the query fails
    @Override
    public final void subscribe(ObservableEmitter<List<HistoryItem>> emitter) {
        ArrayList arrayList = new ArrayList();
        try {
            // Any exception while querying or reading ends the loop; the rows read before it are
            // still emitted.
            Cursor cursor = DatabaseInitializer.getInstance().getReadableDatabase().rawQuery("select * from history_info order by id desc limit 20", null);
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                HistoryItem historyItem = new HistoryItem();
                historyItem.title = title;
                historyItem.url = url;
                arrayList.add(historyItem);
            }
            cursor.close();
        } catch (Exception unused) {
        }
        emitter.onNext(arrayList);
        emitter.onComplete();
    }
}
