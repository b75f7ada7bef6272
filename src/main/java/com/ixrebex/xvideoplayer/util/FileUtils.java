/*
 * Helpers for video files and their MediaStore rows, plus a few string, zip and display utilities.
 * Files are reached through a Storage Access Framework tree: findDocumentFile walks from the tree
 * root to the item, and renameVideoFile and deleteVideoFile change the MediaStore row
 * (updateVideoRow, deleteVideoRow) only after the file operation has succeeded. unzipArchive keeps
 * its output under the destination folder by passing each entry through createFileInDir and
 * isInsideDir. The remaining methods are independent helpers for subtitle text, extensions,
 * Base64, byte XOR, dp conversion and the locale.
 */
package com.ixrebex.xvideoplayer.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import logging.android.util.Logger;

public class FileUtils {

    /**
     * Looks up the _ID of the video row whose DATA column equals path and returns its content URI.
     * If no row matches but the file exists, it inserts a row with only DATA set and returns the
     * inserted URI. A missing file or any throwable gives null.
     */
    public static Uri getVideoUriByPath(Context context, String path) {
        try {
            ContentResolver cr = context.getContentResolver();
            String[] proj = new String[]{MediaStore.Video.Media._ID};
            String selection = MediaStore.Video.Media.DATA + "=? ";
            String[] selectionArgs = new String[]{path};
            String sortOrder = null;
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, selection,
                    selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                cursor.close();
                // The id is appended as a path segment, so id 42 gives EXTERNAL_CONTENT_URI
                // followed by "/42".
                return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id );
            } else {
                File file = new File(path);
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, path);
                    return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    // file not exists
                    return null;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one string column from the first row for fileUri. The URI's path is kept as the result
     * when the query returns a null cursor or throws.
     */
    public static String queryStringColumn(ContentResolver contentResolver, Uri fileUri, String queryName) {
        String result = fileUri.getPath();
        try {
            String[] projection = new String[]{queryName};
            Cursor cursor = contentResolver.query(fileUri, projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                result = cursor.getString(cursor.getColumnIndex(projection[0]));
                cursor.close();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    /**
     * Percent-decodes the whole URI string as UTF-8, and the result is used only in log messages.
     * It returns null only if the decode throws UnsupportedEncodingException.
     */
    public static String decodeUriString(Uri uri) {
        String str = null;
        try {
            String uriStr = uri.toString();
            str = URLDecoder.decode(uriStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Tries DocumentsContract.renameDocument first, then DocumentFile.renameTo if that returns
     * null. The MediaStore row is updated only after one of them succeeds, and only then is true
     * returned; both attempts failing ("failed:") or a FileNotFoundException return false.
     */
    public static boolean renameVideoFile(Context context, Uri rootUri, String rootPath, String itemFullPath, long itemId, String newFilename) {
        // A path segment that is not found is skipped, so the walk can stop at an ancestor folder;
        // the exists and isFile checks below keep a folder from being renamed.
        DocumentFile documentFile = findDocumentFile(context, rootUri, rootPath, itemFullPath);
        Logger.log("canWrite:" + documentFile.canWrite());
        Logger.log("canRead:" + documentFile.canRead() + "\n");
        Logger.log("exists:" + documentFile.exists() + "\n");
        Logger.log("isFile:" + documentFile.isFile() + "\n");
        Logger.log("isDirectory:" + documentFile.isDirectory() + "\n");
        if (documentFile.exists()) {
            if (documentFile.isFile()) {
                try {
                    Uri uri = DocumentsContract.renameDocument(context.getContentResolver(), documentFile.getUri(), newFilename);
                    // The new DATA value is the old full path with its last segment swapped, so
                    // "/sdcard/Movies/a.mp4" renamed to "b.mp4" gives "/sdcard/Movies/b.mp4".
                    String newFullPath = replaceFileName(itemFullPath, newFilename);
                    if (null != uri) {
                        updateVideoRow(context.getContentResolver(), newFullPath, itemId, newFilename);
                        Logger.log("success:" + decodeUriString(uri));
                    } else {
                        if (documentFile.renameTo(newFilename)) {
                            updateVideoRow(context.getContentResolver(), newFullPath, itemId, newFilename);
                            Logger.log("success:" + decodeUriString(documentFile.getUri()));
                        } else {
                            Logger.log("failed:");
                            return false;
                        }
                    }
                    return true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.log("is not a file but a folder:" + documentFile.getName());
            }
        } else {
            Logger.log("file is not exist:" + documentFile.getName());
        }
        return false;
    }

    /**
     * Walks down from the tree root, calling findFile for each non-empty segment of filePath that
     * follows rootPath. Example: rootPath "/sdcard/Movies" and filePath
     * "/sdcard/Movies/clips/a.mp4" leave "/clips/a.mp4", which splits into "", "clips" and
     * "a.mp4", and the empty segment is skipped. Each findFile call scans the children of the
     * current folder.
     */
    public static DocumentFile findDocumentFile(Context context, Uri rootUri, String rootPath, String filePath) {
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, rootUri);
        // If rootPath does not occur in filePath, indexOf gives -1, so the cut starts at
        // rootPath.length() - 1.
        String relativePath = filePath.substring(filePath.indexOf(rootPath) + rootPath.length());
        String[] names = relativePath.split(File.separator);
        for (String name : names) {
            if (!TextUtils.isEmpty(name)) {
                DocumentFile tempFile = documentFile.findFile(name);
                // When a segment has no match, documentFile stays at the last match and the walk
                // goes on with the next name from there.
                if (null != tempFile) {
                    Logger.log("\u3010part name:" + tempFile.getName() + " Uri:" + decodeUriString(tempFile.getUri()) + "\u3011\n");
                    documentFile = tempFile;
                }
            }
        }
        return documentFile;
    }

    /**
     * Deletes the document first and removes the MediaStore row only when that delete succeeds. A
     * folder or a missing file is left untouched and nothing is logged for it.
     */
    public static void deleteVideoFile(Context context, Uri rootUri, String rootPath, String itemFullPath, long itemId) {
        DocumentFile documentFile = findDocumentFile(context, rootUri, rootPath, itemFullPath);

        if (documentFile.exists() && documentFile.isFile()) {
            if (documentFile.delete()) {
                int rowsNum = deleteVideoRow(context.getContentResolver(), itemId);
                if (rowsNum > 0) {
                    Logger.log("delete row: " + rowsNum);
                }
            } else {
                Logger.log("delete failed: " + itemFullPath);
            }
        }
    }

    /**
     * Matches the row by _id and returns the number of rows deleted, which is 0 if none matched.
     */
    public static int deleteVideoRow(ContentResolver contentResolver, long itemId) {
        return contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=?",
                new String[]{String.valueOf(itemId)});
    }

    /**
     * Sets DISPLAY_NAME and DATA on the row with this _id, and the count of updated rows is
     * discarded.
     */
    public static void updateVideoRow(ContentResolver resolver, String itemFullPath, long itemId, String newFilename) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, newFilename);
        values.put(MediaStore.Video.Media.DATA, itemFullPath);
        resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, "_id=?", new String[]{String.valueOf(itemId)});
    }

    /**
     * Returns the suffix starting at the last dot, so "clip.mp4" gives ".mp4". A name with no dot
     * makes lastIndexOf return -1, and substring(-1) throws StringIndexOutOfBoundsException.
     */
    public static String getExtensionWithDot(String fileName) {
        return fileName.substring(fileName.lastIndexOf("."));
    }

    /**
     * Keeps everything up to and including the last separator. With no separator, index is -1, so
     * the result is newName alone.
     */
    public static String replaceFileName(String fullPath, String newName) {
        int index = fullPath.lastIndexOf(File.separator);
        String pathWithoutFilename = fullPath.substring(0, index + 1);
        String newFilePath = pathWithoutFilename + newName;
        return newFilePath;
    }

    /**
     * Drops each {...} span and keeps text after an unmatched "{". Lines are joined with "<br>"
     * (the player shows the cue as HTML) and no trailing break. Example: "{b}Hi {i}there" becomes
     * "Hi there". An empty list gives "".
     */
    public static String joinWithoutBraces(List<String> subtitleLines) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String line : subtitleLines) {
            StringBuilder lineBuilder = new StringBuilder();
            int start;
            int end;
            // Each pass appends the text before the first "{" and then drops everything through
            // the first "}".
            while((start = line.indexOf("{")) != -1) {
                if((end = line.indexOf("}")) != -1) {
                    lineBuilder.append(line.substring(0, start));
                    if(end + 1 < line.length())
                        line = line.substring(end + 1);
                    else
                        line = "";
                } else {
                    break;
                }
            }
            stringBuilder.append(lineBuilder);
            stringBuilder.append(line).append("<br>");
        }
        // Removes only the break added after the last line.
        if(stringBuilder.length() > 0) stringBuilder.delete(stringBuilder.lastIndexOf("<br>"), stringBuilder.length());
        return stringBuilder.toString();
    }

    /**
     * A failing entry is printed and skipped so the rest still extract. Errors opening or closing
     * the zip are rethrown unchecked. Entries that resolve outside destPath, such as "../x", are
     * refused: directory entries are skipped, and file entries throw in createFileInDir, which is
     * caught per entry. Without overwrite, a file that already exists is kept as it is.
     */
    public static void unzipArchive(String zipPath, String destPath, boolean overwrite) {
        try {
            ZipFile zipFile = new ZipFile(zipPath);
            Enumeration e = zipFile.entries();
            // Every file entry is copied in 1 KB chunks through this one shared buffer.
            int BUFFER = 1024;
            byte[] buffer = new byte[BUFFER];
            while(e.hasMoreElements()) {
                try {
                    ZipEntry entry = (ZipEntry)e.nextElement();
                    if (entry.isDirectory()) {
                        File dir = new File(destPath + File.separator + entry.getName());
                        if(!isInsideDir(new File(destPath), dir)) continue;
                        // A plain file sitting where a directory entry points is deleted. The
                        // directory itself is created by createFileInDir when a file inside it is
                        // extracted.
                        if(dir.exists() && !dir.isDirectory()) dir.delete();
                    } else {
                        // create file
                        File destFile = createFileInDir(destPath, entry.getName());
                        if(overwrite) {
                            if(destFile.exists()) {
                                try {
                                    // If the delete throws, the trace is printed and
                                    // FileOutputStream below still opens the path, which truncates
                                    // the existing content.
                                    FileDeleter.delete(destFile);
                                } catch(Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                        } else if(destFile.exists()) {
                            continue;
                        }
                        InputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(destFile));

                        int currentByte = 0;
                        while ((currentByte = is.read(buffer, 0, BUFFER)) != -1) {
                            os.write(buffer, 0, currentByte);
                        }
                        is.close();
                        os.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            zipFile.close();
        } catch (Throwable t) {
            // Lets checked exceptions such as IOException out unwrapped. Writing it as throw tells
            // the compiler the method ends here.
            throw rethrow(t);
        }
    }

    /**
     * Builds the target from the "/"-separated segments of the entry name under destPath, so
     * "sub/dir/a.srt" under "/x" gives the folder /x/sub/dir and the file /x/sub/dir/a.srt.
     * Containment is checked before the parent folders are created, so a refused entry leaves no
     * new directories.
     */
    public static File createFileInDir(String destPath, String entryName) {
        String[] names = entryName.split("/");
        File folder = new File(destPath);
        if(names.length > 1) {
            for(int i = 0; i < names.length - 1; i++) {
                folder = new File(folder, names[i]);
            }
        }
        File target = new File(folder, names[names.length - 1]);
        if(!isInsideDir(new File(destPath), target)) {
            throw new IllegalArgumentException("Entry is outside of the target dir: " + entryName);
        }
        if(!folder.exists()) folder.mkdirs();
        return target;
    }

    /**
     * Compares canonical paths, which resolves ".." and symlinks. The prefix ends with a
     * separator, so "/data/out2" does not count as inside "/data/out". A canonicalization failure
     * returns false.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * XORs each byte of src in the default charset with a fixed key and turns the bytes back into
     * a String with the default charset.
     */
    public static String xorTransform(String src) {
        byte[] originBytes = src.getBytes();
        byte[] targetBytes = new byte[originBytes.length];
        int key = 45;
        for(int i = 0; i < originBytes.length; i++) {
            byte target = (byte)(originBytes[i] ^ key);
            targetBytes[i] = target;
        }
        return new String(targetBytes);
    }

    /**
     * Input that is not valid Base64 throws IllegalArgumentException, and the result uses the
     * default charset.
     */
    public static String base64Decode(String str) {
        byte[] results = Base64.decode(str.getBytes(), Base64.DEFAULT);
        return new String(results);
    }

    /**
     * Scales dp by the display density, and the int cast truncates: 10 dp gives 15 px at density
     * 1.5 and 13 px at density 1.33.
     */
    public static int dipToPx(Context context, int dp) {
        DisplayMetrics r = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r);
    }

    /**
     * Returns the language code of the configuration locale, such as "en". The value "en-US" is
     * returned only when the lookup throws.
     */
    public static String getLocaleLanguage(Context context) {
        try {
            return context.getResources().getConfiguration().locale.getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
            return "en-US";
        }
    }

    /**
     * Returns the text after the last dot. With no dot, lastIndexOf gives -1, so the whole name
     * comes back ("README" gives "README"). A null name prints the exception and returns "".
     */
    public static String getExtensionWithoutDot(String fileName) {
        String result = "";
        try {
            result = fileName.substring(fileName.lastIndexOf(".")+1,
                    fileName.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
