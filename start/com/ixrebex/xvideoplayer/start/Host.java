package com.ixrebex.xvideoplayer.start;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.provider.MediaStore;

import com.ixrebex.stub.config.ConfigServer;
import com.ixrebex.stub.media.MediaStoreProvider;
import com.ixrebex.stub.subtitle.SubtitleServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric, for the start command and the tests: the device's
 * media store over a folder of video files (with their durations for the media player), storage
 * permission, an installed Play Store, and the stand-in servers on the port the build's proxy
 * setting names (-Dhttp.proxyPort), which points the code's host names at this machine.
 */
public class Host {

    public static MediaStoreProvider media;
    public static ConfigServer config;
    public static SubtitleServer subtitles;
    private static HttpServer server;

    /** The media store over videos, storage permission granted, the Play Store installed. */
    public static MediaStoreProvider setUp(File videos) {
        Application app = RuntimeEnvironment.getApplication();
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        scan(videos);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        return media;
    }

    /** Lists new video files as the media scanner would, and tells the media player their length. */
    public static void scan(File videos) {
        media.scan(videos);
        for (ContentValues row : media.getRows()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(row.getAsString(MediaStore.MediaColumns.DATA)),
                    new ShadowMediaPlayer.MediaInfo(row.getAsInteger(MediaStore.Video.VideoColumns.DURATION), 0));
        }
    }

    /** Starts the configuration and subtitle stand-ins (subtitles served from the given folder). */
    public static void startServers(File subtitleFolder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Integer.parseInt(System.getProperty("http.proxyPort", "18080"))), 0);
        config = new ConfigServer(server);
        subtitles = new SubtitleServer(subtitleFolder, server);
        server.start();
    }

    public static void stopServers() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Lets the main thread and the program's background work run for about ms. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** An intent as another activity receives it on a device: copied through a Parcel. */
    public static Intent parcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
