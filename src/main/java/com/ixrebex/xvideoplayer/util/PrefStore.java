/*
 * Reads and writes values in the private SharedPreferences file "Pref": the pause position and the
 * playing video, the subtitle selection and its on/off flag, and the subtitle search language.
 * Writes use apply(), which updates the in-memory values at once and writes to disk in the
 * background. savePlayingVideo and saveSubtitleSelection post an EventBus event after their write,
 * so subscribers that read the preferences see the new values. Most methods return early, or fall
 * back to their default, when the context is null.
 */
package com.ixrebex.xvideoplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixrebex.xvideoplayer.VideoFileData;
import com.ixrebex.xvideoplayer.event.RefreshItemEvent;
import com.ixrebex.xvideoplayer.event.SubtitleSwitchEvent;
import com.ixrebex.xvideoplayer.player.PlaybackManager;
import logging.android.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class PrefStore {
    /**
     * Stores the position together with the id of the file PlaybackManager reports as current, so
     * a reader can tell which video the position belongs to. Nothing is saved when no file is
     * current.
     */
    public static void savePausePosition(Context ctxt, long pos) {
        PlaybackManager pm = PlaybackManager.getInstance(ctxt);
        VideoFileData vfd = pm.getCurrentFile();

        if (vfd == null) return;

        SharedPreferences sp = ctxt.getSharedPreferences("Pref", Activity.MODE_PRIVATE);
        sp.edit().putLong("pause_position", pos).putLong("pause_video_id", vfd.videoId).apply();
    }

    public static void savePlayingVideo(Context ctxt, VideoFileData vfd) {
        if (null == ctxt || null == vfd) return;

        SharedPreferences sp = ctxt.getSharedPreferences("Pref", Activity.MODE_PRIVATE);

        // The album, the id and the whole VideoFileData as Gson JSON are stored under three
        // separate keys in one edit.
        sp.edit()
                .putString("playing_album", vfd.album)
                .putLong("playing_video_id", vfd.videoId)
                .putString("video_file_data_latest_play", new com.google.gson.Gson().toJson(vfd))
                .apply();

        EventBus.getDefault().post(new RefreshItemEvent());
    }

    public static void saveSubtitleSelection(Context ctxt, String idKey, String idValue, String typeKey, String typeValue) {
        if (null == ctxt || null == idKey || null == idValue) return;

        SharedPreferences sp = ctxt.getSharedPreferences("Pref", Activity.MODE_PRIVATE);

        SharedPreferences.Editor edit = sp.edit();
        // Choosing a subtitle also sets the subtitle switch to on.
        edit.putString(idKey, idValue)
                .putBoolean("key_sub_open", true);

        // typeKey is written only when typeValue is non-null, so a null typeValue leaves any
        // earlier value under typeKey in place.
        if (null != typeValue) edit.putString(typeKey, typeValue);

        edit.apply();

        Logger.log("saveSelectionSubtitle");
        EventBus.getDefault().post(new SubtitleSwitchEvent(true));
    }

    public static String getPrefString(Context ctxt, String key) {
        if (null == ctxt || null == key) return null;

        SharedPreferences sp = ctxt.getSharedPreferences("Pref", Activity.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    public static boolean isSubtitleOpen(Context ctxt) {
        if (null != ctxt) {
            SharedPreferences sp = ctxt.getSharedPreferences("Pref", Activity.MODE_PRIVATE);
            return sp.getBoolean("key_sub_open", false);
        }

        return false;
    }

    public static void setSubtitleOpen(Context ctxt, boolean isOpen) {
        if (null != ctxt) {
            SharedPreferences sp = ctxt.getSharedPreferences("Pref", Activity.MODE_PRIVATE);
            sp.edit().putBoolean("key_sub_open", isOpen).apply();
        }
    }

    /**
     * Returns defLang when nothing is stored or the context is null.
     */
    public static String getSearchLang(Context ctxt, String defLang) {
        if (null != ctxt) {
            SharedPreferences sp = ctxt.getSharedPreferences("Pref", Activity.MODE_PRIVATE);
            return sp.getString("search_lang", defLang);
        }

        return defLang;
    }

    /**
     * The language name and its code are saved in one edit so they stay paired.
     */
    public static void saveSearchLang(Context ctxt, String lang, String langCode) {
        if (null != ctxt) {
            SharedPreferences sp = ctxt.getSharedPreferences("Pref", Activity.MODE_PRIVATE);
            sp.edit()
                    .putString("search_lang", lang)
                    .putString("search_lang_code", langCode)
                    .apply();
        }
    }

    public static String getSearchLangCode(Context ctxt, String defLangCode) {
        if (null != ctxt) {
            SharedPreferences sp = ctxt.getSharedPreferences("Pref", Activity.MODE_PRIVATE);
            return sp.getString("search_lang_code", defLangCode);
        }

        return defLangCode;
    }

    /**
     * Unlike getPrefString, a null key is not checked here and is passed straight to getString.
     */
    public static String getStoredString(Context ctxt, String key) {
        if (null != ctxt) {
            SharedPreferences sp = ctxt.getSharedPreferences("Pref", Activity.MODE_PRIVATE);
            return sp.getString(key, null);
        }

        return null;
    }
}
