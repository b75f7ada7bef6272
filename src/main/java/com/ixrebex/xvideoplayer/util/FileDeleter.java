package com.ixrebex.xvideoplayer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixrebex.xvideoplayer.database.FileDatabaseHelper;

import org.json.JSONObject;

import java.io.File;

/**
 * File helpers: deleting, checking and resolving paths, the safe-box allowance, and values read
 * from the manifest and the stored paywall settings.
 */
public class FileDeleter {

    /**
     * How many files a user who is not VIP may keep in the safe box.
     */
    public static final int SAFE_BOX_FREE_COUNT = 3;

    /**
     * Above 0 once the safe box holds the free allowance, so a user who is not VIP is sent to the
     * paywall before adding more.
     */
    public static int getSafeBoxOverflow(Context context) {
        long used = DatabaseUtils.queryNumEntries(
                FileDatabaseHelper.getInstance(context).getReadableDatabase(), "file_info");
        return (int) Math.max(0, used + 1 - SAFE_BOX_FREE_COUNT);
    }

    /**
     * Deletes a file, or a folder with all it holds. Returns false when something stays.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) return false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    /**
     * A path the video list may show: an existing file outside hidden folders (the app's own
     * folders, the safe box among them, are hidden).
     */
    public static boolean isValidPath(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        if (!file.isFile()) return false;
        for (File f = file; f != null; f = f.getParentFile()) {
            if (f.getName().startsWith(".")) return false;
        }
        return true;
    }

    /**
     * The file path behind a file, media, document or app file-provider URI, or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (!"content".equals(uri.getScheme())) return null;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        String authority = uri.getAuthority();
        if (authority != null && authority.endsWith(".fileprovider")) {
            // The app's FileProvider paths name the external storage root and the file system root.
            java.util.List<String> segments = uri.getPathSegments();
            if (segments.size() > 1) {
                String rest = TextUtils.join("/", segments.subList(1, segments.size()));
                File external = new File(android.os.Environment.getExternalStorageDirectory(), rest);
                return external.exists() ? external.getPath() : "/" + rest;
            }
            return null;
        }
        return getPathFromContentUri(context, uri);
    }

    /**
     * The _data column of a content URI, or null when the provider has none.
     */
    public static String getPathFromContentUri(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A manifest meta-data string of the application, or def when it is absent.
     */
    public static String getMetaData(Context context, String name, String def) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * A string of the stored paywall settings (the server's shuffle info), "" when absent.
     */
    public static String getSubServerConfigString(Context context, String key) {
        try {
            return new JSONObject(UserPrefs.getSubServerConfig(context)).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
