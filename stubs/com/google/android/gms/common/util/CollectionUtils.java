/*
 * Stand-in for Google Play services' common utilities (outside code, not rebuilt): only the
 * members the app calls, under their real names.
 */
package com.google.android.gms.common.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** True for a null or empty collection. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
