/*
 * Wraps a Fragment as a no-argument Kotlin function whose invoke returns that same fragment each
 * call; FolderFragment passes itself in as the ViewModelStore owner.
 */
package com.obsavel.allrounddownload.mvvm.ui.fragment;

import android.support.v4.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentProvider extends Lambda<Fragment> implements Function0<Fragment> {
    public final Fragment fragment;
    @Override
    public Fragment invoke() {
        return this.fragment;
    }

    public FragmentProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
