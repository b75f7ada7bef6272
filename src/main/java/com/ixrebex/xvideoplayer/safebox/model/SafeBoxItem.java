/*
 * Serializable holder for one safe-box entry: where a file came from, where it sits in the safe
 * box, its thumbnail path, a one-byte key and a duration, each with a plain getter and setter.
 */
package com.ixrebex.xvideoplayer.safebox.model;

import java.io.Serializable;

public class SafeBoxItem implements Serializable {
    private String originalPath;
    private String safeBoxPath;
    private String thumbnailPath;
    /**
     * Same byte type that SafeBoxFiles.moveToSafeBox returns and restoreFromSafeBox takes; 0 is
     * both the default here and that method's failure value.
     */
    private byte key;
    private long duration;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getSafeBoxPath() {
        return safeBoxPath;
    }

    public void setSafeBoxPath(String safeBoxPath) {
        this.safeBoxPath = safeBoxPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public byte getKey() {
        return key;
    }

    public void setKey(byte key) {
        this.key = key;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
