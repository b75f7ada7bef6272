/*
 * Stand-in for the device's media store (the host's part, not the app's): a "media" content
 * provider over a folder of video files, for the start command and the tests under Robolectric.
 * Each video file under the folder is a row with its id, path, display name, folder, size, date,
 * MIME type and, where the file states it (an MP4 "mvhd" box), its duration. Queries, inserts,
 * updates and deletes act on those rows; selections are "column=?" terms joined by AND.
 */
package com.ixrebex.stub.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps every row in memory as ContentValues. scan and insert both go through insertRow, which
 * assigns the next id and lets describe fill the columns read from the file, while query, update
 * and delete share select, which narrows rows by an id path segment and by the "column=?" terms.
 * Only URIs whose second and third segments are "video" and "media" reach the rows, so other media
 * kinds stay empty, unlike the real media store.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final Map<String, String> MIME_TYPES = new LinkedHashMap<>();

    static {
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("avi", "video/avi");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("ts", "video/mp2ts");
    }

    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Adds a row for each video file under folder that has none yet, as the media scanner would.
     */
    public synchronized void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (mimeType(file) != null && find(MediaStore.MediaColumns.DATA, file.getPath()) == null) {
                ContentValues row = new ContentValues();
                row.put(MediaStore.MediaColumns.DATA, file.getPath());
                insertRow(row);
            }
        }
    }

    public synchronized List<ContentValues> getRows() {
        return new ArrayList<>(rows);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection this stub returns only the id, path and display name, whereas the
        // media store returns all of its columns.
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (!isVideoUri(uri)) return cursor;
        // The sort order is ignored, so rows come back in insertion order, whereas the media store
        // sorts by it.
        for (ContentValues row : select(uri, selection, selectionArgs)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!isVideoUri(uri) || values == null || !values.containsKey(MediaStore.MediaColumns.DATA)) return null;
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insertRow(new ContentValues(values)));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isVideoUri(uri)) return 0;
        List<ContentValues> hits = select(uri, selection, selectionArgs);
        rows.removeAll(hits);
        return hits.size();
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!isVideoUri(uri)) return 0;
        List<ContentValues> hits = select(uri, selection, selectionArgs);
        for (ContentValues row : hits) {
            row.putAll(values);
            if (values.containsKey(MediaStore.MediaColumns.DATA)) describe(row);
        }
        return hits.size();
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, while the media store reports the MIME type of an item or a
        // directory.
        return null;
    }

    private static boolean isVideoUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 3 && "video".equals(segments.get(1)) && "media".equals(segments.get(2));
    }

    private long insertRow(ContentValues row) {
        long id = nextId++;
        row.put(MediaStore.MediaColumns._ID, id);
        describe(row);
        rows.add(row);
        return id;
    }

    /** Fills the columns the file itself tells, keeping a display name that was given. */
    private static void describe(ContentValues row) {
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        }
        row.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(file));
        row.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, file.getParentFile() == null ? null : file.getParentFile().getName());
        row.put(MediaStore.Video.VideoColumns.DURATION, mp4Duration(file));
    }

    private List<ContentValues> select(Uri uri, String selection, String[] args) {
        List<ContentValues> hits = new ArrayList<>();
        String idSegment = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        for (ContentValues row : rows) {
            if (idSegment != null && !idSegment.equals(row.getAsString(MediaStore.MediaColumns._ID))) continue;
            if (matches(row, selection, args)) hits.add(row);
        }
        return hits;
    }

    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) return true;
        String[] terms = selection.split("(?i)\\s+and\\s+");
        for (int i = 0; i < terms.length; i++) {
            String column = terms[i].replace("=?", "").replace("= ?", "").trim();
            if (args == null || i >= args.length || !args[i].equals(row.getAsString(column))) return false;
        }
        return true;
    }

    private ContentValues find(String column, String value) {
        for (ContentValues row : rows) if (value.equals(row.getAsString(column))) return row;
        return null;
    }

    private static String mimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /** The duration in ms that an MP4 file's movie header states, or 0. */
    static long mp4Duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long moov = findBox(in, 0, in.length(), "moov");
            if (moov < 0) return 0;
            in.seek(moov);
            long moovEnd = moov + in.readInt();
            long mvhd = findBox(in, moov + 8, moovEnd, "mvhd");
            if (mvhd < 0) return 0;
            in.seek(mvhd + 8);
            int version = in.readUnsignedByte();
            in.skipBytes(3 + (version == 1 ? 16 : 8));
            long timescale = in.readInt() & 0xffffffffL;
            long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
            return timescale == 0 ? 0 : duration * 1000 / timescale;
        } catch (IOException e) {
            return 0;
        }
    }

    private static long findBox(RandomAccessFile in, long from, long to, String type) throws IOException {
        long pos = from;
        while (pos + 8 <= to) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            byte[] name = new byte[4];
            in.readFully(name);
            if (type.equals(new String(name, "ISO-8859-1"))) return pos;
            if (size < 8) return -1;
            pos += size;
        }
        return -1;
    }
}
