/*
 * Starts a service that opens a floating video window. start packs a FloatingVideoData into the
 * Intent under "fVideoData". onStartCommand takes it back out and passes it, with the service as
 * context, to OverlayPermissions.show. The service cannot be bound.
 */
package com.obsavel.ijkplayer_ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obsavel.ijkplayer_ui.bean.FloatingVideoData;

import app.player.core.floating.OverlayPermissions;

public final class FloatingService extends Service {

    public static final void start(Context context, FloatingVideoData floatingVideoData) {
        Intent intent = new Intent(context, FloatingService.class);
        intent.putExtra("fVideoData", floatingVideoData);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The Intent can be null when the system restarts the service, and an Intent without the
        // extra gives a null value; in both cases nothing is shown.
        if (intent != null) {
            FloatingVideoData floatingVideoData = intent.getParcelableExtra("fVideoData");

            if (floatingVideoData != null) {
                OverlayPermissions.show(this, floatingVideoData);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
