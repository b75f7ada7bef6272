package com.ixrebex.xvideoplayer.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders on the primary external storage. The root is hidden and holds a .nomedia
 * file, so the media scanner lists nothing inside it. Each folder is created when asked for, and
 * each path ends with one "/".
 */
public class AppDirs {

    private static final String ROOT_NAME = ".xvideoplayer";

    public static String getRootDir() {
        File root = new File(Environment.getExternalStorageDirectory(), ROOT_NAME);
        if (!root.exists() && root.mkdirs()) {
            try {
                new File(root, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return root.getAbsolutePath() + File.separator;
    }

    /**
     * The safe box: files moved here are renamed to a uuid and listed by the safe-box screen.
     */
    public static String getSafeBoxDir() {
        return subDir("safebox");
    }

    /**
     * Videos hidden from the video list go to the safe box, so this is the same folder.
     */
    public static String getVideoDir() {
        return getSafeBoxDir();
    }

    public static String getThumbDir() {
        return subDir("thumb");
    }

    /**
     * Writes the bitmap as a JPEG, creating the parent folders. Returns false when it can't.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) return false;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String subDir(String name) {
        File dir = new File(getRootDir(), name);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
