/*
 * Builds the media-style notification for background playback and, on Android O and later, creates
 * its channel on first use. The buttons are broadcasts whose package-prefixed actions
 * MediaPlayerService's receiver listens for, and tapping the body opens VideoPlayerActivity with
 * the same video's extras. The large icon comes from BitmapCache; when a path is missing there, a
 * background thread creates a thumbnail and caches it so that a later call, such as the service's
 * next refresh, shows it.
 */
package com.ixrebex.xvideoplayer.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.ArrayMap;

import logging.android.util.Logger;

import com.ixrebex.xvideoplayer.R;
import com.ixrebex.xvideoplayer.cache.BitmapCache;
import com.ixrebex.xvideoplayer.player.VideoPlayerActivity;

public class PlayerNotifications {
    /**
     * Paths with a thumbnail thread in flight; each entry is removed when its thread ends, success
     * or not, so a failed path is tried again on a later build.
     */
    public static final ArrayMap<String, String> thumbnailRequests = new ArrayMap<>();

    /**
     * The channel id must match the builder's "PlayBackground Channel"; the channel is only
     * created when absent.
     */
    public static Notification buildNotification(Context context, String title, String timeText, String videoPath, boolean fromThirdParty) {
        Notification notification = buildMediaNotification(context, title, timeText, videoPath, fromThirdParty);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("PlayBackground Channel") == null) {
                NotificationChannel notificationChannel
                        = new NotificationChannel("PlayBackground Channel", "PlayBackground Channel", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        return notification;
    }

    private static Notification buildMediaNotification(Context context, String title, String timeText, String videoPath, boolean fromThirdParty) {
        android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle = new android.support.v4.media.app.NotificationCompat.DecoratedMediaCustomViewStyle();
        // The cancel button sends MediaPlayerService.createIntent through getService, which
        // reaches the service's onStartCommand.
        mediaStyle.setCancelButtonIntent(PendingIntent.getService(context, 2019, MediaPlayerService.createIntent(context), PendingIntent.FLAG_UPDATE_CURRENT)).setShowCancelButton(true);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "PlayBackground Channel");
        // A null path is looked up as an empty key.
        Bitmap lastBitmap = BitmapCache.get(videoPath != null ? videoPath : "");
        // The placeholder is set first and only replaced when the cache already holds a bitmap.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.video_placeholder_img));
        if (lastBitmap == null && !TextUtils.isEmpty(videoPath)) {
            // load the thumbnail in the background once per path; it is shown on a later refresh
            if (thumbnailRequests.get(videoPath) == null) {
                thumbnailRequests.put(videoPath, videoPath);
                new Thread(() -> {
                    // Runs off the main thread; a null result leaves the cache untouched.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    Logger.log("thumbnail: is null? " + ((bitmap == null) ? "true" : "false"));
                    if (bitmap != null) {
                        BitmapCache.put(videoPath, bitmap);
                    }
                    thumbnailRequests.remove(videoPath);
                }).start();
            }
        }
        if (lastBitmap != null) {
            builder.setLargeIcon(lastBitmap);
        }
        // Each button's action string matches one that MediaPlayerService registers in onCreate.
        PendingIntent previous = PendingIntent.getBroadcast(context, 1001, new Intent(context.getPackageName() + ".PREVIOUS"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent next = PendingIntent.getBroadcast(context, 1002, new Intent(context.getPackageName() + ".NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent play = PendingIntent.getBroadcast(context, 1003, new Intent(context.getPackageName() + ".PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
        // Shares request code 1003 with play, yet the differing actions keep them separate
        // PendingIntents.
        PendingIntent pause = PendingIntent.getBroadcast(context, 1003, new Intent(context.getPackageName() + ".PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent stop = PendingIntent.getBroadcast(context, 2030, new Intent(context.getPackageName() + ".STOP_SERVICE"), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action action_play = new NotificationCompat.Action(R.drawable.bar_ic_play,
                context.getString(R.string.play), play);
        NotificationCompat.Action action_pause = new NotificationCompat.Action(R.drawable.bar_ic_stop,
                context.getString(R.string.pause), pause);
        NotificationCompat.Action action_previous = new NotificationCompat.Action(R.drawable.bar_ic_last,
                context.getString(R.string.previous), previous);
        NotificationCompat.Action action_next = new NotificationCompat.Action(R.drawable.bar_ic_next,
                context.getString(R.string.next), next);
        NotificationCompat.Action action_stop = new NotificationCompat.Action(R.drawable.ic_close,
                context.getString(R.string.close), stop);
        // These extras let the activity reopen the video this notification is about.
        Intent playVideo = new Intent(context, VideoPlayerActivity.class);
        playVideo.putExtra(context.getPackageName() + "isFromNotification", true);
        playVideo.putExtra(context.getPackageName() + ".videoPath", videoPath);
        playVideo.putExtra(context.getPackageName() + ".name", title);
        playVideo.putExtra(context.getPackageName() + ".third", fromThirdParty);

        builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(timeText)
                .addAction(action_previous)
                .addAction((MediaPlayerService.getPlayer() == null || MediaPlayerService.getPlayer().isPlaying()) ?
                        action_pause : action_play)
                .addAction(action_next)
                .addAction(action_stop)
                .setStyle(mediaStyle.setShowActionsInCompactView(0, 1, 2))
                .setContentIntent(PendingIntent.getActivity(context, 2020, playVideo, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOnlyAlertOnce(true)
                .setOngoing(false);
        return builder.build();
    }


}
