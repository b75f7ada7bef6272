/*
 * Logs each file-system event on the observed path and hands it, with the path and event code
 * swapped in order, to one optional listener. The mask constructor passes the event mask straight
 * to FileObserver.
 */
package com.ixrebex.xvideoplayer;

import android.os.FileObserver;

import logging.android.util.Logger;

public class FileEventObserver extends FileObserver {

    private OnFileEventListener listener;

    public FileEventObserver(String path) {
        super(path);
    }

    public FileEventObserver(String path, int mask) {
        super(path, mask);
    }

    @Override
    public void onEvent(int event, String path) {
        Logger.log("onEvent:" + event + " path:" + path);
        // The listener is read on each event, so it can be set or replaced while observing. While
        // it is null, events are only logged.
        if(listener != null) {
            listener.onFileEvent(path, event);
        }
    }

    public void setOnFileEventListener(OnFileEventListener listener) {
        this.listener = listener;
    }

    public interface OnFileEventListener {
        void onFileEvent(String path, int event);
    }

}
