/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by path, evicting least recently used
 * entries once their combined byte count passes maxSize; put and get are synchronized on the
 * class.
 */
package com.ixrebex.xvideoplayer.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
    /**
     * Read once when the cache below is built, so assigning a new value later does not resize the
     * cache.
     */
    public static int maxSize = 6348800;
    // maxSize is in bytes: each entry counts its bitmap's byte size.
    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(maxSize) {
        @Override
        protected int sizeOf(String path, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public synchronized static void put(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }

    public synchronized static Bitmap get(String path) {
        if (cache != null)
            return cache.get(path);
        else
            return null;
    }

}
