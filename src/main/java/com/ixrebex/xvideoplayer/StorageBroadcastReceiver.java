/*
 * For any broadcast with a non-empty action, sends a media scanner scan request for the
 * broadcast's data URI, then logs the action and records an analytics event whose name includes
 * it.
 */
package com.ixrebex.xvideoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import logging.android.util.Logger;

import com.ixrebex.xvideoplayer.analytics.EventTracker;

public class StorageBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "StorageBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action are ignored, so neither a scan request nor an event is
        // sent.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // The received URI is forwarded unchanged, and it may be null when the broadcast carried
        // no data.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = intent.getData();
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
        Logger.log("onReceive:"+action +" uri==="+contentUri);
        EventTracker.getInstance(context).logEvent("Storage_onReceive_"+action, TAG);

    }
}
