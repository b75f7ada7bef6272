/*
 * For users whom UserPrefs does not mark as VIP, starts fetching ad shuffle info through
 * AdShuffleManager with the caller's handler. It then registers a fixed list of device ids as test
 * devices with Facebook Audience Network's AdSettings. VIP users get neither step.
 */
package com.ixrebex.xvideoplayer.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.ixrebex.xvideoplayer.util.LogUtil;
import com.ixrebex.xvideoplayer.util.UserPrefs;
import com.facebook.ads.AdSettings;

import java.util.ArrayList;
import java.util.Collection;

public class AdsInitializer {

    private static final String TAG = "p";

    public static Boolean initialized = false;

    @SuppressLint("DefaultLocale")
    public static void initAllAds(final Context context,final Handler handler) {
        LogUtil.error(TAG,"initAllAds");
        if(!UserPrefs.isVip(context)) {
           AdShuffleManager.getInstance().fetchShuffleInfo(context,handler);
            registerTestDevices(context, handler);
        }
    }

    /**
     * The context and handler parameters are not read; the method only builds the id list and
     * registers it.
     */
    private static void registerTestDevices(Context context, Handler handler) {
        Collection<String> testDevices = new ArrayList<String>();
        testDevices.add("6b9f6beac96763fc0ce3165a85dafb10");

        testDevices.add("a4fb379a3515d2e5768e8fb071f7622f");
        testDevices.add("674046a59cdb8460272f8402e379db4a");
        testDevices.add("ba8234bd97f8a1cf17bad219f24601ff");
        testDevices.add("bf3eb0e3077a8fe9d1e65f2081af7b4f");
        testDevices.add("d3c7c583e3a0f61d7fe128798b7180e2");
        testDevices.add("a5bd8284134338bac5efa3eb8a917935");
        // All seven ids go to the SDK in a single addTestDevices call.
        AdSettings.addTestDevices(testDevices);
    }
}
