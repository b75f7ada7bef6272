package com.ixrebex.xvideoplayer;

import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/** Test files and taps shared by the tests. */
public class Videos {

    /** Writes an MP4 file whose movie header states the given duration, with some padding bytes. */
    public static File mp4(File dir, String name, long durationMs) throws IOException {
        dir.mkdirs();
        ByteBuffer buffer = ByteBuffer.allocate(20 + 8 + 108 + 2048);
        buffer.putInt(20).put("ftyp".getBytes()).put("isom".getBytes()).putInt(0).put("isom".getBytes());
        buffer.putInt(8 + 108).put("moov".getBytes());
        buffer.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) durationMs);
        buffer.position(buffer.position() + 80);
        buffer.putInt(2048).put("free".getBytes());
        for (int i = 8; i < 2048; i++) buffer.put((byte) (i * 31));
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buffer.array());
        }
        return file;
    }

    /** A tap as the user makes it: the click, then the main thread runs what it posted. */
    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
