/*
 * Pairs a task callback that receives a list of video albums with access to a ContentResolver.
 */
package com.ixrebex.xvideoplayer;

import android.content.ContentResolver;

import lib.async.base.TaskCallback;

import java.util.List;

public interface ContentResolverProvider extends TaskCallback<List<VideoAlbumData>> {
    ContentResolver getContentResolver();
}
