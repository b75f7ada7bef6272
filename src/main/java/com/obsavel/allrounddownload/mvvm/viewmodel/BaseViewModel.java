/*
 * Base view model holding one observable LoadState field, uiState, which every subclass inherits
 * for screens to observe.
 */
package com.obsavel.allrounddownload.mvvm.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import lib.app.main.mvvm.base.LoadState;

public class BaseViewModel extends ViewModel {
    public MutableLiveData<LoadState> uiState = new MutableLiveData<>();
}
