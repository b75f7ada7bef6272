/*
 * When invoked, returns the ViewModelStore of the activity given at construction, so the
 * ViewModelLazy in SafeAddActivity keeps its view model in that store; super(0) marks it as a
 * zero-argument function.
 */
package com.obsavel.allrounddownload.mvvm.ui.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/* Supplies the activity's view model store to the lazy view model. */
public final class ViewModelStoreProvider extends Lambda implements Function0<ViewModelStore> {
    public final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity componentActivity) {
        super(0);
        this.activity = componentActivity;
    }

    @Override
    public final ViewModelStore invoke() {
        return this.activity.getViewModelStore();
    }
}
