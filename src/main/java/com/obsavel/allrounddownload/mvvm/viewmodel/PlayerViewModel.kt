/*
 * Turns a raw list of video records into adapter rows and fills in video durations in the
 * background. groupVideos skips entries with blank paths and stamps each kept record with the
 * caller's view type. For sort type 0 it also inserts a date header row whenever the date changes.
 * loadDuration reads media info off the main thread, stores the duration on the record and asks
 * the adapter to redraw that one row.
 */
package com.obsavel.allrounddownload.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obsavel.allrounddownload.mvvm.ui.adapter.PlayerAdapter
import com.obsavel.ijkplayer_ui.bean.VideoFileData
import f.a.a.a.c.CoroutineHelper
import f.a.a.b.MediaInfo
import f.a.b.i.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlayerViewModel:BaseViewModel() {
    var videoList = MutableLiveData<List<VideoFileData>>()

    fun groupVideos(
        ls: List<VideoFileData>?,
        sortType: Int,
        viewType: Int
    ): List<VideoFileData>? {
        // The result is always a new list, empty when ls is null or empty, but the input records
        // are changed in place through itemType.
        val groupList = mutableListOf<VideoFileData>()
        ls?.let {listFile->
            if (listFile.isEmpty())
                return@let
            when (sortType) {
                // sort type 0 puts a date header item (type 2) before each new date
                0 -> {
                    for (video in listFile) {
                        if (video.path.isNullOrBlank())
                            continue
                        // Only the last row is compared, so date-ordered input gives one header
                        // per date: dates A, A, B yield header A, video, video, header B, video.
                        // Unordered input such as A, B, A yields three headers.
                        if (groupList.isNullOrEmpty() ||
                            video.date != groupList[groupList.size - 1].date
                        ) {
                            val mVideoDate = VideoFileData()
                            mVideoDate.date = video.date
                            mVideoDate.lastModified = video.lastModified
                            mVideoDate.itemType = 2
                            groupList.add(mVideoDate)
                        }
                        video.itemType = viewType
                        groupList.add(video)
                    }
                }
                else -> {
                    for (video in listFile) {
                        if (video.path.isNullOrBlank())
                            continue
                        video.itemType = viewType
                        groupList.add(video)
                    }
                }
            }
        }
        return groupList
    }

    fun loadDuration(
        videoFileData: VideoFileData,
        path: String,
        adapter: PlayerAdapter,
        position: Int
    ) {
        CoroutineHelper.launch(CoroutineHelper.mainScope, this) {
            // Stays 0 unless the info array has at least three entries, in which case index 2 is
            // taken as the duration and written to the record on the IO thread.
            var durationValue = 0L
            withContext(Dispatchers.IO) {
                //视频时长
                val values = MediaInfo.getInfo(
                    BaseApplication.context,
                    path,
                    false
                )
                if (durationValue == 0L) {
                    if (values.size < 3)
                    else durationValue = values.get(2)
                }
                videoFileData.duration = durationValue
            }
            withContext(Dispatchers.Main){
                // A zero duration leaves the row untouched, so no redraw is requested for files
                // whose info could not be read.
                if(durationValue != 0L){
                    adapter.notifyItemChanged(position)
                }
            }
        }
    }
}
