package com.ixrebex.xvideoplayer.safebox.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixrebex.xvideoplayer.MyApplication;
import com.ixrebex.xvideoplayer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.SecureRandom;

public class SafeBoxFiles {

    /**
     * Move to safe box path, return the safebox file's xor key
     *
     * @param from the file which will be move to safebox
     * @param to   the safebox path
     * @return the safebox file's xor key, 0 on failure
     */
    public static byte moveToSafeBox(String from, String to) {
        File toFile = new File(to);
        File fromFile = new File(from);
        if (!fromFile.exists()) {
            return 0;
        }

        // only files on the external storage can be moved
        if (!from.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            // Callers may run on a worker thread, so the toast is shown from the main thread
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(MyApplication.getInstance(), R.string.str_sd_file, Toast.LENGTH_SHORT).show());
            return 0;
        }

        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }

        byte key = 0;
        try {
            fromFile.renameTo(toFile);
            key = (byte) (new SecureRandom().nextInt(127) + 1);
            if (!encryptFile(to, key)) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Restore a safebox file to its original path
     *
     * @param to   the path the file is restored to
     * @param from the safebox path
     * @param key  the safebox file's xor key
     * @return whether the file was restored
     */
    public static boolean restoreFromSafeBox(String to, String from, byte key) {
        File toFile = new File(to);
        File fromFile = new File(from);
        if (!fromFile.exists()) {
            return false;
        }

        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }

        try {
            if (!encryptFile(from, key)) {
                return false;
            }

            if (!fromFile.renameTo(toFile)) {
                // The file stays in the safebox, scrambled again with its key
                encryptFile(from, key);
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Xor the first 1024 bytes of the file with the key (the second parameter);
     * calling it again with the same key restores the file
     *
     * @param path the file path
     * @param key  the xor key
     * @return the result of encryption
     */
    public static boolean encryptFile(String path, byte key) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        try {
            InputStream inputStream = new FileInputStream(path);
            byte[] buf = new byte[1024];
            int read = inputStream.read(buf);
            if (read > 0) {
                buf = xorBytes(buf, key);
            }
            inputStream.close();

            RandomAccessFile rw = new RandomAccessFile(path, "rw");
            rw.seek(0);
            rw.write(buf, 0, Math.max(read, 0));
            rw.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Xor on bytes
     *
     * @param bytes the inputs bytes
     * @param key   the xor key
     * @return the xor result of inputs bytes
     */
    private static byte[] xorBytes(byte[] bytes, byte key) {
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) (bytes[i] ^ key);
        }

        return bytes;
    }
}
