/*
 * Adds two observable fields to the base view model, a list of SafeItem entries and a Boolean add
 * result; other code sets and observes both.
 */
package com.obsavel.allrounddownload.mvvm.viewmodel;

import androidx.lifecycle.MutableLiveData;

import common.module.app.data.SafeItem;

import java.util.List;

public final class SafeAddViewModel extends BaseViewModel {
    public MutableLiveData<List<SafeItem>> safeItems = new MutableLiveData<>();
    public MutableLiveData<Boolean> addSucceeded = new MutableLiveData<>();
}
