/*
 * Queries MediaStore for external video files, finds a thumbnail path for each, and groups the
 * videos into albums named after each file's parent folder. The ContentResolverProvider given to
 * the constructor serves as the task callback and also supplies the ContentResolver for both
 * queries. start blocks overlapping scans, runInBackground hands off to loadAlbums, and loadAlbums
 * returns the finished list with albums sorted by name and the files within each album sorted.
 * With no callback set, the scan yields null.
 */
package com.ixrebex.xvideoplayer;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import lib.async.base.BaseAsyncTask;
import logging.android.util.Logger;

import com.ixrebex.xvideoplayer.util.FileDeleter;
import com.ixrebex.xvideoplayer.util.VideoFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoAlbumLoadTask extends BaseAsyncTask {
    private static final String TAG = "k";

    /**
     * Shared between the caller of start and the thread that runs loadAlbums, so it is atomic. It
     * is true from an accepted start until the scan finishes.
     */
    AtomicBoolean loading = new AtomicBoolean(false);

    @Override
    protected Object runInBackground(Object[] params) {
        return this.loadAlbums(params);
    }

    public VideoAlbumLoadTask(ContentResolverProvider contentResolverProvider) {
        super(contentResolverProvider);
    }

    @Override
    public void start(boolean isVisible, Object... params) {
        // While a scan is pending, further starts are ignored. The flag is cleared when the scan
        // ends, whether it returned or threw.
        if(loading.get()) return;
        loading.set(true);
        super.start(isVisible, params);
    }

    /**
     * runInBackground delegates here and the params are ignored. The finally block clears the flag
     * even when the scan returns null or throws.
     */
    protected List<VideoAlbumData> loadAlbums(Object... params) {
        try {
            return this.scanVideoAlbums();
        } finally {
            loading.set(false);
        }
    }

    private List<VideoAlbumData> scanVideoAlbums() {
        // The callback is the only source of the ContentResolver, so without it no query can run.
        if(getCallback() == null) return null;

        List<VideoAlbumData> localVideoAlbumList = new ArrayList<>();

        // Only the external video collection is scanned, and results are added to the given list.
        this.queryVideos(localVideoAlbumList, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        return localVideoAlbumList;
    }

    private void queryVideos(List<VideoAlbumData> localVideoAlbumList, Uri uri) {
        final String[] projection = new String[] {
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.ALBUM,  MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media._ID };
        // Rows are read by index, so the column order in the projection decides what each
        // getString and getLong returns: 0 path, 1 display name, 2 modified time, 3 MIME type, 4
        // album, 5 duration, 6 size, 7 id. Results are ordered by the MediaStore album column.
        Cursor cursor = ((ContentResolverProvider) getCallback()).getContentResolver()
                .query(uri, projection, null, null, MediaStore.Video.Media.ALBUM);
        // The do-while reads a row before testing moveToNext, so it needs at least one row; an
        // empty or null cursor is only closed and logged.
        if (cursor != null && cursor.getCount() > 0) {
            Logger.log("video Count: " + cursor.getCount());
            cursor.moveToFirst();
            do {
                String path = cursor.getString(0);
                String fileNameWithExtension = cursor.getString(1);
                // MediaStore stores the modified time in seconds; it is kept as a string and the
                // adapter multiplies it by 1000 to show a date.
                String dateModified = cursor.getString(2);
                String mimetype = cursor.getString(3);
                String albumName = cursor.getString(4);
                long duration = cursor.getLong(5);
                long size = cursor.getLong(6);
                long videoId = cursor.getLong(7);

                //Query thumbnail image
                String thumbnailPath = "";
                // Makes one thumbnail query per video, matched on its id. Only the first row's
                // file path is taken, and the path stays empty when no row exists.
                Cursor thumbCursor = ((ContentResolverProvider) getCallback()).getContentResolver().query(
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Thumbnails.DATA},
                        MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{String.valueOf(videoId)}, null);
                if (thumbCursor != null) {
                    if (thumbCursor.getCount() > 0) {
                        thumbCursor.moveToFirst();
                        thumbnailPath = thumbCursor.getString(0);
                    }
                    thumbCursor.close();
                }
                // An empty or "<unknown>" album tag is replaced by the path's parent folder name,
                // for example "/sdcard/Movies/a.mp4" gives "Movies".
                if(TextUtils.isEmpty(albumName) || albumName.equals("<unknown>")) {
                    albumName = extractAlbumName(path);
                }


                if(!TextUtils.isEmpty(albumName) && (albumName.equals("0") || albumName.equals("1"))) {
                    isRootDirectory(path);
                }

                // videos are grouped by the name of their parent folder
                String fileFolderName = getParentFolderName(path);


                // Only paths that FileDeleter accepts become entries; other rows are skipped
                // without affecting the others.
                if (FileDeleter.isValidPath(path)) {
                    VideoFileData videoFileData = this.buildVideoFileData(path, fileNameWithExtension, dateModified, mimetype,
                            fileFolderName, duration, size, videoId, thumbnailPath);
                    addVideoToAlbum(localVideoAlbumList, fileFolderName, videoFileData);
                }
            } while (cursor.moveToNext());
            cursor.close();

            // Albums are sorted once after all rows have been added, while each album's files are
            // sorted on every insertion.
            sortAlbums(localVideoAlbumList);
        }else {
            if (cursor != null) {
                cursor.close();
            }
            Logger.log("cursor is null or size is zero");
        }
    }

    /**
     * For "/sdcard/Movies/a.mp4" this returns "Movies". A path with no parent, such as "a.mp4",
     * makes getParentFile return null, and the resulting exception yields "<unknown>".
     */
    private String getParentFolderName(String path) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            return parent.getName();

        }catch(Exception e) {
            e.printStackTrace();
            return "<unknown>";
        }
    }

    /**
     * For "/a/b/c.mp4" the first substring is "/a/b" and the result is "b". A path with no
     * separator gives substring(0, -1), which throws, and a null path throws as well; both are
     * swallowed and return null.
     */
    private String extractAlbumName(String path) {
        String currentAlbumName = null;
        try {
            String substring = path.substring(0, path.lastIndexOf(File.separator));
            currentAlbumName = substring.substring(substring.lastIndexOf(File.separator) + 1);
        }catch(Throwable e) {
        }
        return currentAlbumName;
    }

    /**
     * Strips the external storage root plus separator from the path. If no separator remains, the
     * file sits directly in that root; for example "<root>/a.mp4" becomes "a.mp4" and returns
     * true.
     */
    private boolean isRootDirectory(String path) {
        String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        String firstSegment = path.replace(rootDir, "");
        boolean isRootDir = !firstSegment.contains(File.separator);
        if(isRootDir) {
            Logger.log("isRootDir: ");
        }
        return isRootDir;
    }

    /**
     * Albums are matched by exact, case-sensitive name with a linear search. A match gets the file
     * added and its list re-sorted. Otherwise a new album holding just this file is appended.
     */
    private void addVideoToAlbum(List<VideoAlbumData> localVideoAlbumList, String albumName, VideoFileData videoFileData) {
        boolean found = false;
        for(int i = 0; i < localVideoAlbumList.size(); i++) {
            VideoAlbumData videoAlbum = localVideoAlbumList.get(i);
            if(videoAlbum.albumName.equals(albumName)) {
                videoAlbum.videoFiles.add(videoFileData);
                sortVideoFiles(videoAlbum.videoFiles);
                found = true;
                break;
            }
        }
        if(!found) {
            VideoAlbumData videoAlbum = new VideoAlbumData();
            List<VideoFileData> videoFiles = new ArrayList<>();
            videoFiles.add(videoFileData);
            videoAlbum.albumName = albumName;
            videoAlbum.videoFiles = videoFiles;
            sortVideoFiles(videoAlbum.videoFiles);
            localVideoAlbumList.add(videoAlbum);
        }

    }

    private void sortVideoFiles(List<VideoFileData> videoFiles) {
        Collections.sort(videoFiles, new VideoFileComparator());
    }

    private void sortAlbums(List<VideoAlbumData> localVideoAlbumList) {
        // Plain String.compareTo is case-sensitive, so "Zoo" sorts before "movies" because
        // uppercase letters have lower character codes.
        Collections.sort(localVideoAlbumList, (album1, album2) -> album1.albumName.compareTo(album2.albumName));
    }

    private VideoFileData
    buildVideoFileData(String path, String fileNameWithExtension, String dateModified, String mimetype,
                       String fileFolderName, long duration, long size, long videoId, String thumbnailPath) {
        VideoFileData videoFileData = new VideoFileData();
        videoFileData.album = fileFolderName;
        videoFileData.mimeType = mimetype;
        videoFileData.dateModified = dateModified;
        videoFileData.name = fileNameWithExtension;
        // The last path segment replaces the display name when the name is empty or is not the
        // path's ending. For example, path "/x/clip.mp4" with display name "Clip" gives the name
        // "clip.mp4". isEmpty short-circuits, so endsWith never receives a null name.
        if(TextUtils.isEmpty(videoFileData.name) || !path.endsWith(fileNameWithExtension)) {
            Logger.log("【path not end with name】=" + fileNameWithExtension);
            try {
                int index = path.lastIndexOf(File.separator);
                // A path with no separator keeps the display name as it is.
                if(index != -1) {
                    videoFileData.name = path.substring(index + 1);
                }
                else {
                    videoFileData.name = fileNameWithExtension;
                }
            }catch(Throwable e) {
                e.printStackTrace();
                videoFileData.name = fileNameWithExtension;
            }

        }

        videoFileData.path = path;
        videoFileData.duration = duration;
        videoFileData.size = size;
        videoFileData.videoId = videoId;
        videoFileData.thumbnailPath = thumbnailPath;
        return videoFileData;
    }
}
