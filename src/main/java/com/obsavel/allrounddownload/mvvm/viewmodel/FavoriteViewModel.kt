/*
 * Loads the favorite videos on the IO dispatcher and publishes them through favoriteList. It moves
 * uiState to loading when asked, sets the empty state from the second block and sets the complete
 * state once the launch finishes.
 */
package com.obsavel.allrounddownload.mvvm.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.obsavel.ijkplayer_ui.bean.VideoFileData
import lib.app.main.mvvm.data.loadFavoriteList
import lib.app.main.mvvm.base.LoadState
import lib.app.main.mvvm.base.safeLaunch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FavoriteViewModel : BaseViewModel() {

    var favoriteList = MutableLiveData<MutableList<VideoFileData>>()
    var favoriteCount = MutableLiveData<Int>()

    fun loadFavorites(context: Context?, isShowLoading: Boolean) {
        // A null context returns at once, so neither uiState nor favoriteList changes.
        if (context == null) return
        safeLaunch(
            {
                if (isShowLoading) {
                    uiState.value = LoadState.LoadingState()
                }
                // Only the load runs on the IO dispatcher; the LiveData is assigned after
                // withContext returns.
                val list = withContext(Dispatchers.IO) {
                    loadFavoriteList(context)
                }
                favoriteList.value = list
            },
            {
                uiState.value = LoadState.EmptyState(null)
            },
            onComplete = {
                uiState.value = LoadState.CompleteState()
            }
        )
    }

}
