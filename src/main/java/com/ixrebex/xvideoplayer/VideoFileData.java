/*
 * Holds one video's metadata as a Parcelable so it can travel in Intents and Bundles. The Parcel
 * constructor and writeToParcel handle the same twenty fields in the same order, since Parcel data
 * carries no field names; a new field must go in at the same position in both. equals and hashCode
 * depend only on downloadUrl, path and uri, so two rows with different names or sizes but the same
 * source count as equal. getPlayPath picks the source a player should open.
 */
package com.ixrebex.xvideoplayer;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import android.support.annotation.Nullable;

public class VideoFileData implements Parcelable {

    public String album = "";
    public String date;
    public String name;
    public String videoImageUrl;
    public String path;
    /** 1 marks an ad row in a list. */
    public int type;
    public long size;
    public long duration;
    /** The MediaStore id. */
    public long videoId;
    public int downloadType;
    public boolean isChecked;
    public long lastModified;
    public String downloadUrl;
    public Uri uri;
    public int itemType = 0;
    public long width = 0;
    public long height = 0;
    public String thumbnailPath;
    /** Epoch seconds, as MediaStore gives them. */
    public String dateModified;
    public String mimeType;

    public VideoFileData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
     * value into the wrong field.
     */
    public VideoFileData(Parcel parcel) {
        album = parcel.readString();
        date = parcel.readString();
        name = parcel.readString();
        videoImageUrl = parcel.readString();
        path = parcel.readString();
        type = parcel.readInt();
        size = parcel.readLong();
        duration = parcel.readLong();
        videoId = parcel.readLong();
        downloadType = parcel.readInt();
        // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
        isChecked = parcel.readInt() == 1;
        lastModified = parcel.readLong();
        downloadUrl = parcel.readString();
        // Uri's class loader is passed so the Uri can be rebuilt; a null uri written by
        // writeParcelable reads back as null.
        uri = parcel.readParcelable(Uri.class.getClassLoader());
        itemType = parcel.readInt();
        width = parcel.readLong();
        height = parcel.readLong();
        thumbnailPath = parcel.readString();
        dateModified = parcel.readString();
        mimeType = parcel.readString();
    }

    /**
     * Android looks up this static field by name to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<VideoFileData> CREATOR = new Parcelable.Creator<VideoFileData>() {
        @Override
        public VideoFileData createFromParcel(Parcel in) {
            return new VideoFileData(in);
        }

        @Override
        public VideoFileData[] newArray(int size) {
            return new VideoFileData[size];
        }
    };

    /**
     * Prefers the content Uri when one is set and falls back to the file path otherwise, so a row
     * that has both plays through its uri.
     */
    public String getPlayPath() {
        if (uri != null) {
            return uri.toString();
        } else {
            return path;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof VideoFileData)) {
            return false;
        }
        VideoFileData videoFileData = (VideoFileData) obj;

        boolean equal = false;
        // Uris are compared by their string form, and TextUtils.equals treats two nulls as equal
        // but null and "" as different; all three fields must match.
        if (TextUtils.equals(this.downloadUrl, videoFileData.downloadUrl) &&
                TextUtils.equals(this.path, videoFileData.path) &&
                TextUtils.equals(this.uri == null ? null : this.uri.toString(),
                        videoFileData.uri == null ? null : videoFileData.uri.toString())
        ) {
            equal = true;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Adds the hashes of the same three fields that equals compares, skipping null or empty
        // strings and a null uri, so objects that are equal get the same hash; the int sum may
        // overflow and wrap, which does not matter for hashing.
        int hash = 0;
        if (!TextUtils.isEmpty(path)) {
            hash += path.hashCode();
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            hash += downloadUrl.hashCode();
        }
        if (uri != null) {
            hash += uri.hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        // Meant for logging; thumbnailPath, dateModified and mimeType are not part of the text.
        return "VideoFileData{" +
                "album='" + album + '\'' +
                ", date='" + date + '\'' +
                ", name='" + name + '\'' +
                ", videoImageUrl='" + videoImageUrl + '\'' +
                ", path='" + path + '\'' +
                ", type=" + type +
                ", size=" + size +
                ", duration=" + duration +
                ", videoId=" + videoId +
                ", downloadType=" + downloadType +
                ", isChecked=" + isChecked +
                ", lastModified=" + lastModified +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", uri=" + uri +
                ", itemType=" + itemType +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    /**
     * The flags are handed on to the Uri's own write.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.album);
        parcel.writeString(this.date);
        parcel.writeString(this.name);
        parcel.writeString(this.videoImageUrl);
        parcel.writeString(this.path);
        parcel.writeInt(this.type);
        parcel.writeLong(this.size);
        parcel.writeLong(this.duration);
        parcel.writeLong(this.videoId);
        parcel.writeInt(this.downloadType);
        parcel.writeInt(this.isChecked ? 1 : 0);
        parcel.writeLong(this.lastModified);
        parcel.writeString(this.downloadUrl);
        parcel.writeParcelable(this.uri, flags);
        parcel.writeInt(this.itemType);
        parcel.writeLong(this.width);
        parcel.writeLong(this.height);
        parcel.writeString(this.thumbnailPath);
        parcel.writeString(this.dateModified);
        parcel.writeString(this.mimeType);
    }

}
