/*
 * Holds one video download's metadata and progress, moves it between components as a Parcel and
 * sorts newest first. The Parcel constructor reads fields in the same order writeToParcel writes
 * them: four strings, two longs, a double, a string, an int, two longs, then status and type.
 * setStatus is the only setter with side effects: a move to -1 drops the callback and stops any
 * attached task and downloader, and each new value other than 2 is posted to
 * DownloadEvents.entityChanged. toString renders the fields as JSON.
 */
package com.obsavel.m3u8downloader.entity;

import android.os.Parcel;
import android.os.Parcelable;

import b0.Unit;
import b0.w.b.Function0;
import b0.w.c.DefaultConstructorMarker;

import f.a.b.DownloadEvents;
import f.h.a.DownloadTask;
import f.h.a.Downloader;

import java.util.Objects;

import org.json.JSONObject;

public final class VideoDownloadEntity implements Parcelable, Comparable<VideoDownloadEntity> {
    public static final ParcelCreator CREATOR = new ParcelCreator(null);

    public VideoDownloadEntity() {
        // 2047 sets all eleven mask bits (1 through 1024), so every argument takes its default:
        // empty strings, zeros, and the current time for both createTime and taskId.
        this(null, null, null, null, 0, 0, 0D, null, 0, 0, 0, 2047);
    }

    /**
     * Null strings read from the parcel become empty strings through Objects.toString.
     */
    public VideoDownloadEntity(Parcel parcel) {
        this(
                Objects.toString(parcel.readString(), ""),
                Objects.toString(parcel.readString(), ""),
                Objects.toString(parcel.readString(), ""),
                Objects.toString(parcel.readString(), ""),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readDouble(),
                Objects.toString(parcel.readString(), ""),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong());
        // Going through setStatus means a restored status other than 0 or 2 is posted to
        // entityChanged. The new object has no task or downloader yet, so a restored -1 stops
        // nothing.
        setStatus(parcel.readInt());
        // type is the last value in the parcel, so it must be read after status.
        type = parcel.readInt();
    }

    public VideoDownloadEntity(String originalUrl, String name, String subName, String redirectUrl, long fileSize, long currentSize, double currentProgress, String currentSpeed, int tsSize, long createTime, long taskId) {
        this.originalUrl = originalUrl;
        this.name= name;
        this.subName=subName;
        this.redirectUrl=redirectUrl;
        this.fileSize=fileSize;
        this.currentSize=currentSize;
        this.currentProgress=currentProgress;
        this.currentSpeed=currentSpeed;
        this.tsSize=tsSize;
        this.createTime=createTime;
        this.taskId=taskId;
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public VideoDownloadEntity(String originalUrl, String name, String subName, String redirectUrl, long fileSize, long currentSize, double currentProgress, String currentSpeed, int tsSize, long createTime, long taskId, int mask) {
        // Example: mask 1536 (512 | 1024) keeps every given value but stamps createTime and taskId
        // with the current time. These come from two separate clock reads, so the two values can
        // differ.
        this((mask & 1) != 0 ? "" : originalUrl,
                (mask & 2) != 0 ? "" : name,
                (mask & 4) != 0 ? "" : subName,
                (mask & 8) != 0 ? "" : redirectUrl,
                (mask & 16) != 0 ? 0 : fileSize,
                (mask & 32) != 0 ? 0 : currentSize,
                (mask & 64) != 0 ? 0.0 : currentProgress,
                (mask & 128) != 0 ? String.valueOf("") : currentSpeed,
                (mask & 256) != 0 ? 0 : tsSize,
                (mask & 512) != 0 ? System.currentTimeMillis() : createTime,
                (mask & 1024) != 0 ? System.currentTimeMillis() : taskId);
    }

    public String originalUrl;
    public  String name;
    public  String subName;
    public  String redirectUrl;
    public  long fileSize;
    public  long currentSize;
    public  double currentProgress;
    public  String currentSpeed;
    public  int tsSize;
    public  long createTime;
    public  long taskId;
    /**
     * Starts at 0. Only setStatus changes it, and -1 is final.
     */
    public  int status;
    public  int type;

    // Once the status is -1 it no longer changes.
    public final void setStatus(int value) {
        // Passing the current value does nothing and posts no event.
        if (this.status != value) {
            if (this.status != -1) {
                this.status = value;
            }
            // This runs on every call that passes -1 as a new value, including when status was
            // already changed earlier and is not -1.
            if (value == -1) {
                this.callback = null;
                DownloadTask task = this.task;
                if (task != null) {
                    task.cancel();
                }
                Downloader downloader = this.downloader;
                if (downloader != null) {
                    downloader.stop();
                }
            }
            // A change to 2 is not posted. Any other new value is posted, even one ignored because
            // status is already -1.
            if (value != 2) {
                DownloadEvents it = DownloadEvents.INSTANCE;
                DownloadEvents.entityChanged.postValue(this);
            }
        }
    }


    public final void setName(String str) {
        this.name = str;
    }

    @Override
    public int compareTo(VideoDownloadEntity other) {
        // Arguments are reversed so larger createTime sorts first. With this=100 and other=200,
        // Long.compare(200, 100) is positive, so this entity comes after the newer one.
        return Long.compare(other.createTime, this.createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.originalUrl);
        parcel.writeString(this.name);
        parcel.writeString(this.subName);
        parcel.writeString(this.redirectUrl);
        parcel.writeLong(this.fileSize);
        parcel.writeLong(this.currentSize);
        parcel.writeDouble(this.currentProgress);
        parcel.writeString(this.currentSpeed);
        parcel.writeInt(this.tsSize);
        parcel.writeLong(this.createTime);
        parcel.writeLong(this.taskId);
        parcel.writeInt(this.status);
        parcel.writeInt(type);
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("originalUrl", this.originalUrl);
            json.put("name", this.name);
            json.put("subName", this.subName);
            json.put("redirectUrl", this.redirectUrl);
            json.put("fileSize", this.fileSize);
            json.put("currentSize", this.currentSize);
            json.put("currentProgress", this.currentProgress);
            json.put("currentSpeed", this.currentSpeed);
            json.put("tsSize", this.tsSize);
            json.put("createTime", this.createTime);
            // taskId is written under the key "id", and type is left out of the JSON.
            json.put("id", this.taskId);
            json.put("status", this.status);
            String result = json.toString();
            return result;
        } catch (Throwable th) {
            // JSONObject.put declares the checked JSONException, and sneakyThrow rethrows it
            // unchanged without a throws clause.
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable passes through. The method never
        // returns normally, and its return type lets callers write throw.
        throw (T) thrown;
    }

    public static final class ParcelCreator implements Parcelable.Creator<VideoDownloadEntity> {
        /**
         * The marker argument is ignored, and CREATOR passes null for it.
         */
        public ParcelCreator(DefaultConstructorMarker marker) {
        }

        @Override
        public VideoDownloadEntity createFromParcel(Parcel parcel) {
            return new VideoDownloadEntity(parcel);
        }

        @Override
        public VideoDownloadEntity[] newArray(int size) {
            return new VideoDownloadEntity[size];
        }


    }


    /**
     * callback, downloader and task are not written to the parcel, so a restored entity has them
     * null. setStatus(-1) clears callback and stops the other two.
     */
    public Function0<Unit> callback;
    public Downloader downloader;
    public DownloadTask task;


}
