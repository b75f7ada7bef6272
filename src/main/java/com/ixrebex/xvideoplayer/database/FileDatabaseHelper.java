/*
 * Provides one lazily created SQLite helper for file.db under AppDirs.getRootDir(). The database
 * holds a single file_info table with old and new file paths, a thumbnail path, a factor and a
 * duration. getInstance uses double-checked locking on a volatile field, so concurrent first calls
 * create only one helper.
 */
package com.ixrebex.xvideoplayer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrebex.xvideoplayer.util.AppDirs;

import java.io.File;

public class FileDatabaseHelper extends SQLiteOpenHelper {
    /**
     * 数据库版本
     */
    private static final int DB_VERSION = 1;


    public static FileDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FileDatabaseHelper.class) {
                if (instance == null) {
                    // Later calls ignore their context argument and get the helper built with the
                    // first caller's context.
                    instance = new FileDatabaseHelper(context,
                            AppDirs.getRootDir() + File.separator + "file.db",
                            DB_VERSION);
                }
            }
        }
        return instance;
    }

    private static volatile FileDatabaseHelper instance;

    /**
     * The public path always passes a null cursor factory, so SQLite's default cursors are used.
     */
    private FileDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private FileDatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is assigned automatically, and the other columns accept nulls since none is declared
        // NOT NULL.
        db.execSQL("create table file_info(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "old_file_path TEXT," +
                "new_file_path TEXT," +
                "thumb_path TEXT," +
                "factor INTEGER," +
                "duration INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion)
            onCreate(db);
    }

}
