/*
 * Sets up Firebase Remote Config with bundled XML defaults and fetches remote values once. On
 * success it activates them and copies the home view style into UserPrefs only if none is stored
 * yet. getString reads from the shared static instance, so values are available only after init
 * has run.
 */
package com.ixrebex.xvideoplayer.util;

import android.app.Activity;
import android.text.TextUtils;

import com.ixrebex.xvideoplayer.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * 服务器动态配置
 * Firebase
 */
public class RemoteConfigHelper {
    public static final String KEY_HOME_VIEW_STYLE = "home_view_style";

    public static FirebaseRemoteConfig remoteConfig;

    public static void init(final Activity activity){
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettings(settings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();

        // A cache expiration of 0 asks for fresh values. The listener is tied to the activity, so
        // the platform removes it if the activity stops before the fetch completes, and then no
        // style is stored.
        remoteConfig.fetch(0L).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation has to come before the getString call below, otherwise the stored
                    // style would come from the previously active values or the defaults.
                    remoteConfig.activateFetched();

                    // Only store the remote value when nothing has been saved yet
                    if(TextUtils.isEmpty(UserPrefs.getHomeViewStyle(activity.getApplicationContext()))){
                        UserPrefs.setHomeViewStyle(activity.getApplicationContext(),getString(KEY_HOME_VIEW_STYLE));
                    }
                }
            }
        });
    }

    /**
     * Returns an empty string before init has assigned the instance, which the style check above
     * treats the same as "not set".
     */
    public static String getString(String key){
        if(remoteConfig == null){
            return "";
        } else {
            return remoteConfig.getString(key);
        }
    }

}
