/*
 * Wraps a fragment as a no-argument Kotlin function that returns it, so ViewModelStoreProducer can
 * fetch the owner whose store supplies view models.
 */
package com.obsavel.allrounddownload.mvvm.ui.fragment;

import android.support.v4.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentOwnerProducer extends Lambda implements Function0 {

    public final Fragment fragment;

    public FragmentOwnerProducer(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        return this.fragment;
    }
}
