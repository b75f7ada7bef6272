/*
 * Keeps video playback alive in a foreground service whose notification shows elapsed and total
 * time. Playback runs on one static IMediaPlayer that is set through setPlayer. A receiver
 * registered in onCreate handles package-prefixed PAUSE, PLAY, NEXT, PREVIOUS and STOP_SERVICE
 * broadcasts. onStartCommand picks the title and path, posts the foreground notification and
 * starts progressUpdater, which rebuilds notification 2018 about once a second on a main-thread
 * handler. onDestroy unregisters the receiver and stops the updates.
 */
package com.obsavel.ijkplayer_ui.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.obsavel.ijkplayer_ui.bean.VideoFileData;

import app.player.core.PlaybackManager;
import app.player.core.notification.NotificationHelper;
import f.f.b.a.e.a.td2;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {
    public String timeText = "00:00/00:00";
    public Formatter formatter;
    public StringBuilder formatBuilder;
    public String videoPath;
    public boolean fromThirdParty;
    public String name;
    public BroadcastReceiver receiver;
    /**
     * Static, so the player outlives any one service instance; setPlayer is where it gets
     * replaced.
     */
    public static IMediaPlayer player;

    public MediaPlayerService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final String tag = MediaPlayerService.class.getSimpleName();
    public static AtomicBoolean isRunning = new AtomicBoolean(false);

    @Override
    public void onCreate() {
        Log.e(tag, "onCreate");
        super.onCreate();
        // Each action is prefixed with the package name, so it matches broadcasts sent elsewhere
        // in the app, such as the PAUSE sent by TimerJobService.
        String pauseAction = getPackageName() + ".PAUSE";
        String playAction = getPackageName() + ".PLAY";

        String nextAction = getPackageName() + ".NEXT";
        String previousAction = getPackageName() + ".PREVIOUS";
        String stopAction = getPackageName() + ".STOP_SERVICE";
        IntentFilter intentFilter = new IntentFilter(pauseAction);
        intentFilter.addAction(playAction);
        intentFilter.addAction(nextAction);
        intentFilter.addAction(previousAction);
        intentFilter.addAction(stopAction);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // If a video is playing, stop pauses it and passes the service, the current video
                // and the position to td2.a. It then clears all pending handler work so
                // progressUpdater stops rescheduling, and stops the service.
                if (action.equals(stopAction)) {
                    Log.e(tag, stopAction);
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        long playProgress = player.getCurrentPosition();
                        VideoFileData currentVideo = PlaybackManager.getInstance(context).currentVideo;
                        td2.a(MediaPlayerService.this, currentVideo, playProgress);
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    stop(context);
                    return;
                } else if (action.equals(pauseAction)) {
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        long position = player.getCurrentPosition();
                        VideoFileData currentVideo = PlaybackManager.getInstance(context).currentVideo;
                        td2.a(MediaPlayerService.this, currentVideo, position);
                    }
                } else if (action.equals(playAction)) {
                    if (player != null && !player.isPlaying()) {
                        player.start();
                    }
                } else if (action.equals(nextAction)) {
                    // Reads loop mode key_loop_item from "Pref", default 0: modes 0, 1, 3 and 4
                    // move to the next video, mode 2 replays the current one, and any other value
                    // does nothing.
                    int loopMode = getSharedPreferences("Pref", Context.MODE_PRIVATE).getInt("key_loop_item", 0);
                    if (loopMode == 0 || loopMode == 1) {
                        getControllerOf(MediaPlayerService.this).playNext(true, "");
                    } else if (loopMode == 2) {
                        getControllerOf(MediaPlayerService.this).replay();
                    } else if (loopMode == 3 || loopMode == 4) {
                        getControllerOf(MediaPlayerService.this).playNext(true, "");
                    }
                    return;
                } else if (action.equals(previousAction)) {
                    // Uses the same mode table as next: 2 replays, while 0, 1, 3 and 4 go back one
                    // video.
                    int loopMode = getSharedPreferences("Pref", Context.MODE_PRIVATE).getInt("key_loop_item", 0);
                    if (loopMode == 0 || loopMode == 1) {
                        getControllerOf(MediaPlayerService.this).playPrevious("");
                    } else if (loopMode == 2) {
                        getControllerOf(MediaPlayerService.this).replay();
                    } else if (loopMode == 3 || loopMode == 4) {
                        getControllerOf(MediaPlayerService.this).playPrevious("");
                    }
                    return;
                } else {
                    return;
                }
                if (handler == null) {
                    return;
                }

                // restart the notification progress updates after pause/play
                handler.removeCallbacksAndMessages(null);
                handler.post(progressUpdater);
            }
        };
        registerReceiver(receiver, intentFilter);


        // Created inside onCreate, which always runs before onStartCommand, so onStartCommand can
        // post to it without a null check.
        handler = new Handler(Looper.getMainLooper());
    }

    public static PlaybackManager getControllerOf(MediaPlayerService service) {
        return service.getController();
    }

    public static String getTimeTextOf(MediaPlayerService service) {
        return service.getTimeText();
    }

    public final PlaybackManager getController() {
        return PlaybackManager.getInstance(getApplicationContext());
    }

    @NonNull
    public final String getTimeText() {
        // formatTime writes through formatter into formatBuilder; both are created lazily here, so
        // getTimeText must run before any formatTime call.
        if (formatBuilder == null)
            formatBuilder = new StringBuilder();
        if (formatter == null)
            formatter = new Formatter(formatBuilder, Locale.getDefault());
        // While paused, or with no player, the last computed text is returned, starting as
        // "00:00/00:00", so a paused notification keeps the position where playback stopped.
        if (player != null && player.isPlaying()) {
            int duration = (int) player.getDuration();
            timeText = formatTime((int) player.getCurrentPosition()) + "/" + formatTime(duration);
        }
        return timeText;
    }

    public Handler handler;
    /**
     * Each run rebuilds and reposts notification 2018, the id startForeground used, so it replaces
     * the foreground notification instead of adding another. The runnable reschedules itself only
     * while a player exists; with no player the chain ends until something posts it again.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            String timeText = getTimeText();

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
            Notification notification = NotificationHelper.build(getApplicationContext(), name, timeText, videoPath, fromThirdParty);
            notificationManagerCompat.notify(2018, notification);

            if (player != null) {
                // While paused, progress stays 0 and the delay below is 1000 - 0 + 100 = 1100 ms.
                // While playing at 12345 ms, 12345 % 1000 = 345 gives 1000 - 345 + 100 = 755 ms,
                // so the next run lands near 13100 ms.
                int playProgress = 0;
                if (player.isPlaying()) {
                    playProgress = (int) player.getCurrentPosition();
                }
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                // schedule the next update shortly after the next full second of playback
                handler.postDelayed(progressUpdater, 1000 - playProgress % 1000 + 100);
            }
        }
    };

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    /**
     * A different instance stops the old player if it is playing and releases it. Passing the same
     * instance again keeps it untouched, and passing null releases any current player and leaves
     * none.
     */
    public static void setPlayer(IMediaPlayer mediaPlayer) {
        IMediaPlayer oldPlayer = player;
        if (oldPlayer != null&&oldPlayer!=mediaPlayer) {
            if (oldPlayer.isPlaying()) {
                oldPlayer.stop();
            }
            oldPlayer.release();
            player = null;
        }
        player = mediaPlayer;
    }

    /**
     * Takes milliseconds and drops the remainder: 3725000 ms is 3725 s, which is 1 h, 2 min and 5
     * s, giving "1:02:05"; 65000 ms gives "01:05", with hours left out below one hour.
     */
    public String formatTime(int time) {
        int totalSeconds = time / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // The Formatter appends to formatBuilder, so the builder is emptied first; otherwise each
        // result would also hold every earlier one.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // A null Intent, as after a system restart, skips the notification and updates and only
        // logs.
        if (startIntent != null) {
            String timeText = getTimeText();
            boolean isThirdParty = false;
            // Intents for a local file carry ".name", ".videoPath" and ".third". Other intents,
            // with ".positionInAlbum" alone or no extras at all, take the playlist branch.
            if (startIntent.hasExtra(".videoPath")) {
                Bundle extras = startIntent.getExtras();
                name = extras.getString(".name");
                videoPath = extras.getString(".videoPath");
                isThirdParty = extras.getBoolean(".third");
            } else {
                // -1 means no position was sent, so the current index is left unchanged.
                int target = startIntent.getIntExtra(getPackageName() + ".positionInAlbum", -1);
                if (target != -1) {
                    Log.e(tag, "currentIndex:" + target);
                    // the index is held statically by the playback manager
                    getController().currentIndex = target;
                }
                VideoFileData currentVideo = getController().currentVideo;
                if (currentVideo != null) {
                    name = currentVideo.name;
                    videoPath = currentVideo.path;
                } else {
                    name = "";
                    videoPath = "";
                }
            }
            fromThirdParty = isThirdParty;
            // Id 2018 is shared with progressUpdater and with the cancel in onDestroy.
            startForeground(2018, NotificationHelper.build(MediaPlayerService.this, name, timeText, videoPath, fromThirdParty));
            handler.post(progressUpdater);
        }
        Log.e(tag, "onStartCommand: isFromThirdParty:" + fromThirdParty + " videoPath:" + videoPath);
        return super.onStartCommand(startIntent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered first, and the pending update is removed before the handler
        // is dropped, so no broadcast or update runs against a null handler after teardown.
        unregisterReceiver(receiver);
        stopForeground(true);
        handler.removeCallbacks(progressUpdater);
        handler = null;
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        notificationManagerCompat.cancel(2018);
        Log.e(tag, "onDestroy");
        super.onDestroy();
    }

    /**
     * Clears isRunning and asks the system to stop the service, which leads to onDestroy.
     */
    public static void stop(Context context) {
        isRunning.set(false);
        context.stopService(new Intent(context, MediaPlayerService.class));
    }
}
