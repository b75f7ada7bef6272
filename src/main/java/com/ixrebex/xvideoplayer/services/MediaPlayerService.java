/*
 * Foreground service that keeps a playback notification up while video plays in the background and
 * turns notification button broadcasts into player and playlist calls. The player lives in a
 * static field filled through setPlayer, so the service only controls whatever player other code
 * hands it. onCreate registers the receiver and builds the main-thread handler that onStartCommand
 * posts updateRunnable to. That runnable rebuilds the notification about once a second and
 * reschedules itself while a player exists; onDestroy removes the receiver, the callback and the
 * notification.
 */
package com.ixrebex.xvideoplayer.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;

import logging.android.util.Logger;

import com.ixrebex.xvideoplayer.VideoFileData;
import com.ixrebex.xvideoplayer.player.PlaybackManager;
import com.ixrebex.xvideoplayer.util.PrefStore;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {
    /**
     * Cleared by stopPlayback; public and static so other code can check it without a service
     * instance.
     */
    public static AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Lazily built in updateTimeText; formatTime writes through formatter into this builder, so it
     * needs both to exist first.
     */
    StringBuilder formatBuilder;
    Formatter formatter;
    private String name;
    private String videoPath;
    /**
     * Kept between refreshes, so while paused the notification shows the last time reached instead
     * of resetting.
     */
    private String timeText = "00:00/00:00";
    private BroadcastReceiver receiver;
    /**
     * Main-thread handler that drives updateRunnable; null after onDestroy, which the receiver
     * checks before using it.
     */
    Handler handler;
    /**
     * Shared by all code through getPlayer and setPlayer, not owned by one service instance.
     */
    private static IMediaPlayer player;
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            String time = updateTimeText();
            Notification notification = PlayerNotifications.buildNotification(getApplicationContext(), name, time, videoPath, fromThirdParty);
            // Uses the same id as startForeground, so each refresh replaces the foreground
            // notification instead of adding one.
            NotificationManagerCompat.from(getApplicationContext()).notify(2018, notification);
            // With no player the runnable does not reschedule, so the refresh loop ends after this
            // notification.
            if (getPlayer() != null) {
                // Stays 0 while paused, giving a 1100 ms delay; at 12345 ms played the delay is
                // 1000 - 345 + 100 = 755 ms, so the next run sees 13.1 s.
                int position = 0;
                if (getPlayer().isPlaying()) {
                    position = (int) getPlayer().getCurrentPosition();
                }
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                // refresh again shortly after the next full second of playback
                handler.postDelayed(this, 1000 - position % 1000 + 100);
            }
        }
    };
    private boolean fromThirdParty;

    /**
     * The same intent starts and stops this service and backs the notification's cancel button.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    public static void stopPlayback(Context context) {
        running.set(false);
        context.stopService(createIntent(context));
    }

    @Override
    public void onCreate() {
        Logger.log("onCreate");
        super.onCreate();
        // Package-prefixed action names must equal those PlayerNotifications and TimerJobService
        // broadcast, or the receiver never fires.
        String PAUSE = getPackageName() + ".PAUSE";
        String PLAY = getPackageName() + ".PLAY";
        String NEXT = getPackageName() + ".NEXT";
        String PREVIOUS = getPackageName() + ".PREVIOUS";
        String STOP_SERVICE = getPackageName() + ".STOP_SERVICE";

        IntentFilter intentFilter = new IntentFilter(PAUSE);
        intentFilter.addAction(PLAY);
        intentFilter.addAction(NEXT);
        intentFilter.addAction(PREVIOUS);
        intentFilter.addAction(STOP_SERVICE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(STOP_SERVICE)) {
                    Logger.log(STOP_SERVICE);
                    // The position is saved only when playback was running, before the service
                    // stops.
                    if (getPlayer() != null && getPlayer().isPlaying()) {
                        getPlayer().pause();
                        long oldPosition = getPlayer().getCurrentPosition();
                        PrefStore.savePausePosition(MediaPlayerService.this, oldPosition);
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    stopPlayback(context);
                } else if (action.equals(PAUSE)) {
                    // Pausing stores the position like stop, then reposts the runnable at once so
                    // the notification swaps its pause button for play.
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        long oldPosition = getPlayer().getCurrentPosition();
                        PrefStore.savePausePosition(MediaPlayerService.this, oldPosition);
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        // Clearing pending callbacks first leaves a single refresh loop running.
                        handler.post(MediaPlayerService.this.updateRunnable);
                    }
                } else if (action.equals(PLAY)) {
                    if (player != null && !player.isPlaying()) {
                        player.start();
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler.post(MediaPlayerService.this.updateRunnable);
                    }
                } else if (action.equals(NEXT)) {
                    // Loop value 2 picks a random video; 0, 1, 3 and 4 go to the next one; any
                    // other value does nothing.
                    SharedPreferences preferences = getSharedPreferences("Pref", Context.MODE_PRIVATE);
                    int loopType = preferences.getInt("key_loop_item", 0);
                    switch (loopType){
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                            getController().playNext(true);
                            break;
                        case 2:
                            getController().playRandom();
                            break;
                    }
                } else if (action.equals(PREVIOUS)) {
                    SharedPreferences preferences = getSharedPreferences("Pref", Context.MODE_PRIVATE);
                    int loopType = preferences.getInt("key_loop_item", 0);
                    switch (loopType){
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                            getController().playPrevious();
                            break;
                        case 2:
                            getController().playRandom();
                            break;
                    }

                }
            }
        };
        registerReceiver(receiver, intentFilter);
        // Created after registration; onStartCommand posts to this handler, so onCreate has to
        // come first.
        handler = new Handler(Looper.getMainLooper());
    }

    private PlaybackManager getController() {
        return PlaybackManager.getInstance(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent skips all setup, leaving name, path and notification as they were.
        if (intent != null) {
            String time = updateTimeText();
            // Only an outside file comes with the ".videoPath" bundle; a list video may carry
            // ".positionInAlbum" alone.
            if (intent.hasExtra(".videoPath")) {
                Bundle bundle = intent.getExtras();
                name = bundle.getString(".name");
                videoPath = bundle.getString(".videoPath");
                fromThirdParty = bundle.getBoolean(".third");
            } else {
                // -1 means no position was sent, and the controller's current index is kept.
                int currentIndex = intent.getIntExtra(getPackageName() + ".positionInAlbum", -1);
                if (currentIndex != -1) {
                    Logger.log("currentIndex:" + currentIndex);
                    getController().setCurrentIndex(currentIndex);
                }
                VideoFileData file = getController().getCurrentFile();
                if (file != null) {
                    name = file.name;
                    videoPath = file.path;
                } else {
                    // Empty strings give a titleless notification with the placeholder icon, since
                    // PlayerNotifications skips thumbnail loading for an empty path.
                    name = "";
                    videoPath = "";
                }
                fromThirdParty = false;
            }
            startForeground(2018, PlayerNotifications.buildNotification(this, name, time, videoPath, fromThirdParty));
            handler.post(updateRunnable);

        }
        Logger.log("onStartCommand: isFromThirdParty:" + fromThirdParty + " videoPath:" + videoPath);
        return super.onStartCommand(intent, flags, startId);
    }

    private String updateTimeText() {
        if (formatBuilder == null) {
            formatBuilder = new StringBuilder();
        }
        if (formatter == null) {
            formatter = new Formatter(formatBuilder, Locale.getDefault());
        }
        // Only a playing player updates the text; otherwise the stored timeText is returned
        // unchanged.
        if (getPlayer() != null && getPlayer().isPlaying()) {
            int duration = (int) getPlayer().getDuration();
            timeText = formatTime((int) getPlayer().getCurrentPosition()) + "/" + formatTime(duration);
        }
        return timeText;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        stopForeground(true);
        handler.removeCallbacks(updateRunnable);
        // Set to null so the receiver's null checks skip the handler after destruction.
        handler = null;
        NotificationManagerCompat.from(getApplicationContext()).cancel(2018);
        Logger.log("onDestroy");
        super.onDestroy();
    }

    /**
     * Passing the current player again keeps it; a different one stops the old player if it plays
     * and releases it before taking its place. A null argument releases the current player and
     * leaves none.
     */
    public static void setPlayer(IMediaPlayer newPlayer) {
        if (player != null && player!=newPlayer) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        player = newPlayer;

    }

    public static IMediaPlayer getPlayer() {
        return player;
    }

    /**
     * Milliseconds to text: 125000 gives 125 s and "02:05"; 3725000 gives 3725 s and "1:02:05".
     * The builder is cleared first and toString copies the result, so two calls in one expression
     * give separate strings.
     */
    public String formatTime(int duration) {
        int totalSeconds, seconds, minutes, hours;
        totalSeconds = duration / 1000;
        seconds = totalSeconds % 60;
        minutes = (totalSeconds / 60) % 60;
        hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
