package logging.android.util;

import android.util.Log;

/**
 * Stand-in for the maker's small debug logger, which the code imports under several made-up
 * package names (and once as the obfuscated {@code b.a.a.c}); every import points here. It writes
 * to logcat while {@link #enabled} is set.
 */
public class Logger {

    public static boolean enabled;

    private static final String TAG = "Logger";

    public static void log(Object message) {
        if (enabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void log(Throwable throwable) {
        if (enabled) {
            Log.d(TAG, String.valueOf(throwable), throwable);
        }
    }
}
