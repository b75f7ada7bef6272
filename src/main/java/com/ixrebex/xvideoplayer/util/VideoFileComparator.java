package com.ixrebex.xvideoplayer.util;

import com.ixrebex.xvideoplayer.VideoFileData;

import java.util.Comparator;

/**
 * Newest first by dateModified (epoch seconds). Entries without a date, such as ad rows, go last.
 */
public class VideoFileComparator implements Comparator<VideoFileData> {

    @Override
    public int compare(VideoFileData a, VideoFileData b) {
        return Long.compare(seconds(b), seconds(a));
    }

    private static long seconds(VideoFileData data) {
        if (data == null || data.dateModified == null) {
            return Long.MIN_VALUE;
        }
        return Long.parseLong(data.dateModified);
    }
}
