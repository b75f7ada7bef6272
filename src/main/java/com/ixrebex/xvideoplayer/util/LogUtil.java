/*
 * Wraps android.util.Log so that nothing is written unless the public enabled flag is set. When it
 * is set, each message gets the calling thread's name appended, and a null or empty tag is
 * replaced by a default one.
 */
package com.ixrebex.xvideoplayer.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {

    /**
     * Defaults to false, so nothing is logged until other code sets it to true. disable only
     * clears it and ignores its Context.
     */
    public static boolean enabled;
    private static String defaultTag = "videoshow";

    public static void disable(Context context) {
        LogUtil.enabled = false;
    }

    /**
     * A null message is dropped rather than logged. For example, "start" logged on thread main is
     * written as "start | main".
     */
    public static void error(String tag, String log) {
        if (enabled) {
            if (log == null) return;
            log = log + " | " + Thread.currentThread().getName();
            if (tag != null && tag.length() > 0)
                Log.e(tag, log);
            else
                Log.e(defaultTag, log);
        }
    }

    public static void info(String tag, String log) {
        if (enabled) {
            if (log == null) return;
            log = log + " | " + Thread.currentThread().getName();
            if (tag != null && tag.length() > 0)
                Log.i(tag, log);
            else
                Log.i(defaultTag, log);
        }
    }

    public static void warn(String tag, String log) {
        if (enabled) {
            if (log == null) return;
            log = log + " | " + Thread.currentThread().getName();
            if (tag != null && tag.length() > 0)
                Log.w(tag, log);
            else
                Log.w(defaultTag, log);
        }
    }

    public static void debug(String tag, String log) {
        if (enabled) {
            if (log == null) return;
            log = log + " | " + Thread.currentThread().getName();
            if (tag != null && tag.length() > 0)
                Log.d(tag, log);
            else
                Log.d(defaultTag, log);
        }
    }

}
