package com.ixrebex.xvideoplayer.util;

import android.content.Context;

public class DisplayUtils {

    /**
     * Rounds to the nearest pixel, so 2dp at density 2.75 gives 6.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
