/*
 * Prepares video rows for a folder screen. sortList sorts the given files on the IO dispatcher,
 * reads the saved item layout from shared preferences and publishes the rows built by
 * buildFileList to videoList. A sortType of 0 groups the rows under inserted date headers, and
 * other sort types give a flat list. getItemDuration reads one file's duration in the background,
 * stores it on the item and refreshes that adapter row when the duration is nonzero.
 */
package com.obsavel.allrounddownload.mvvm.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.obsavel.allrounddownload.mvvm.ui.adapter.FolderPlayerAdapter
import com.obsavel.ijkplayer_ui.bean.VideoAlbumData
import com.obsavel.ijkplayer_ui.bean.VideoFileData
import lib.app.main.mvvm.data.sortFiles
import lib.app.main.mvvm.base.LoadState
import lib.app.main.mvvm.base.safeLaunch
import lib.app.main.util.VideoInfoUtil
import lib.app.common.application.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FolderViewModel : BaseViewModel() {

    var albumList = MutableLiveData<MutableList<VideoAlbumData>>()
    var videoList = MutableLiveData<MutableList<VideoFileData>>()

    /**
     * Returns a new list, so null or empty input gives an empty list. Items with a null or blank
     * path are skipped, and kept items are changed in place to take viewType as their itemType.
     */
    fun buildFileList(
        list: MutableList<VideoFileData>?,
        sortType: Int,
        viewType: Int
    ): MutableList<VideoFileData> {
        val list1 = mutableListOf<VideoFileData>()
        if (!list.isNullOrEmpty()) {
            val iterator = list.iterator()
            if (sortType == 0) {
                while (iterator.hasNext()) {
                    val videoInfo = iterator.next()
                    if (videoInfo.path.isNullOrBlank()) continue
                    // A header is added whenever the date differs from the last row's date, so
                    // items with the same date must be next to each other or that date gets
                    // several headers. For example, dates A, A, B give the rows header A, A, A,
                    // header B, B.
                    if (list1.isEmpty() || videoInfo.date != list1[list1.size - 1].date) {
                        // date header row
                        val dateInfo = VideoFileData()
                        dateInfo.date = videoInfo.date
                        dateInfo.lastModified = videoInfo.lastModified
                        // itemType 2 marks a header row, which copies the date fields of the first
                        // item under it.
                        dateInfo.itemType = 2
                        list1.add(dateInfo)
                    }
                    videoInfo.itemType = viewType
                    list1.add(videoInfo)
                }
            } else {
                while (iterator.hasNext()) {
                    val videoInfo = iterator.next()
                    if (videoInfo.path.isNullOrBlank()) continue
                    videoInfo.itemType = viewType
                    list1.add(videoInfo)
                }
            }
        }
        return list1
    }

    fun sortList(
        context: Context?,
        list: MutableList<VideoFileData>?,
        isShowLoading: Boolean,
        sortType: Int,
        reverse: Boolean
    ) {
        // A null context or an empty list returns without changing uiState or videoList.
        if (context == null || list.isNullOrEmpty()) {
            return
        }
        safeLaunch(
            {
                if (isShowLoading) {
                    uiState?.value = LoadState.LoadingState()
                }
                withContext(Dispatchers.IO) {
                    // The result of sortFiles is not used; buildFileList reads the same list
                    // object afterwards.
                    sortFiles(sortType, reverse, list)
                }

                // Item rows take the layout saved under item_type in all_download_info, or 1 when
                // none was saved.
                val viewType =
                    if (context != null)
                        context.getSharedPreferences("all_download_info", Context.MODE_PRIVATE)
                            .getInt("item_type", 1)
                    else 0
                videoList.value = buildFileList(list, sortType, viewType)
            },
            {
                uiState.value = LoadState.EmptyState(null)
            },
            onComplete = {
                uiState.value = LoadState.CompleteState()
            }
        )
    }


    /**
     * The duration is the third entry returned by VideoInfoUtil.getDurations; with fewer than
     * three entries it stays 0.
     */
    fun getItemDuration(
        videoFileData: VideoFileData,
        path: String,
        adapter: FolderPlayerAdapter,
        pos: Int
    ) {
        safeLaunch(
            {
                var duration: Long = 0
                withContext(Dispatchers.IO) {
                    val durations = VideoInfoUtil.getDurations(
                        BaseApplication.context,
                        path,
                        false
                    )
                    if (duration == 0L) {
                        if (durations.size >= 3)
                            duration = durations[2]
                    }
                    // The item's duration is written even when it is 0.
                    videoFileData.duration = duration
                }
                withContext(Dispatchers.Main) {
                    // Only a nonzero duration triggers a redraw of row pos, so pos must still be
                    // the item's position in the adapter.
                    if (duration != 0L) {
                        adapter.notifyItemChanged(pos)
                    }
                }
            }
        )
    }


}
