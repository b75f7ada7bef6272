package com.ixrebex.xvideoplayer.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Player options in the "Pref" file. Each call reads the stored value again, since the activity
 * and the PlaybackManager singleton hold separate instances.
 */
public class PlayerSettings {
    private static final String KEY_BACKGROUND_PLAY = "key_background_play";

    private final Context context;

    public PlayerSettings(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
    }

    public boolean isBackgroundEnabled() {
        return prefs().getBoolean(KEY_BACKGROUND_PLAY, false);
    }

    public void setBackgroundEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_BACKGROUND_PLAY, enabled).apply();
    }

    /** The same stored value as isBackgroundEnabled(). */
    public boolean isBackgroundPlayEnabled() {
        return isBackgroundEnabled();
    }
}
