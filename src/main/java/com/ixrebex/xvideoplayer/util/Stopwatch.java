/*
 * Measures wall-clock milliseconds since the last markStart, using one static start time shared by
 * all callers.
 */
package com.ixrebex.xvideoplayer.util;

public class Stopwatch {
    private static long startTime;

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static void markStart() {
        startTime = getCurrentTime();
    }

    /**
     * Before any markStart, startTime is 0, so this returns the current epoch milliseconds.
     */
    public static long getElapsed() {
        return getCurrentTime() - startTime;
    }
}
