/*
 * Loads the safe item list through fetchSafeList on an IO thread, then publishes it to safeList
 * from the main scope so observers receive it on the main thread.
 */
package com.obsavel.allrounddownload.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import f.a.a.a.c.CoroutineHelper
import f.a.a.g.SafeItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SafeListViewModel : BaseViewModel() {
    var safeList = MutableLiveData<ArrayList<SafeItem>>()
    var isLoading = MutableLiveData<Boolean>()

    fun loadSafeList() {
        CoroutineHelper.launch(CoroutineHelper.mainScope, this) {
            val lSafeList = withContext(Dispatchers.IO) {
                fetchSafeList()
            }
            safeList.value = lSafeList
        }
    }

}
